/*
 * Holds one update entry whose four fields Gson fills from JSON keys of the same names.
 */
package com.garderen.dexworkspace

import com.google.gson.annotations.SerializedName

data class UpdateInfo(
    @SerializedName("versionCode") val versionCode: Int,
    @SerializedName("versionName") val versionName: String,
    @SerializedName("url") val url: String,
    @SerializedName("releaseNotes") val releaseNotes: String
)
