/*
 * Describes one app's window placement and launch delay; @SerializedName fixes each JSON key, so
 * renaming a property keeps existing JSON readable.
 */
package com.garderen.dexworkspace

import com.google.gson.annotations.SerializedName

data class AppConfig(
    @SerializedName("packageName") val packageName: String,
    @SerializedName("xPercent") var xPercent: Float, 
    @SerializedName("yPercent") var yPercent: Float,
    @SerializedName("widthPercent") var widthPercent: Float,
    @SerializedName("heightPercent") var heightPercent: Float,
    @SerializedName("launchDelayMs") var launchDelayMs: Long = 1000L
)
