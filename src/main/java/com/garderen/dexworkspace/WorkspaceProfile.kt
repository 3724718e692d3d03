/*
 * Holds a named workspace and its app layouts in a form Gson can fill, with nullable backing
 * fields so missing JSON keys read as defaults rather than null.
 */
package com.garderen.dexworkspace

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class WorkspaceProfile(
    @SerializedName("id")
    val id: String = UUID.randomUUID().toString(),
    @SerializedName("name")
    private var _name: String? = null,
    @SerializedName("icon")
    private var _icon: String? = null,
    @SerializedName("appConfigs")
    private var _appConfigs: MutableList<AppConfig>? = null
) {
    /**
     * A missing name reads as an empty string.
     */
    var name: String
        get() = _name ?: ""
        set(value) { _name = value }

    /**
     * A null icon reads as the default icon, so the getter never returns null.
     */
    var icon: String?
        get() = _icon ?: "🖥"
        set(value) { _icon = value }

    /**
     * Creates and stores an empty list on first read, so additions made through this getter
     * persist.
     */
    val appConfigs: MutableList<AppConfig>
        get() = _appConfigs ?: mutableListOf<AppConfig>().also { _appConfigs = it }

    constructor(name: String, icon: String? = null) : this(
        UUID.randomUUID().toString(),
        name,
        icon,
        mutableListOf()
    )

    /**
     * Fills a new list with AppConfig.copy results, so adding or removing entries leaves this
     * profile's list untouched.
     */
    fun copy(id: String = this.id): WorkspaceProfile {
        val profile = WorkspaceProfile(id, _name, _icon, null)
        profile.appConfigs.addAll(appConfigs.map { it.copy() })
        return profile
    }
}
