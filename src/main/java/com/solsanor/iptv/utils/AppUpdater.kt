/*
 * Fetches the published app version as JSON from the configured update URL.
 */
package com.solsanor.iptv.utils

import core.AppConfig
import org.json.JSONObject
import java.net.URL

/** Reads {"version": <int>, "changelog": <string, optional>} from the update URL. */
class AppUpdater(private val config: AppConfig) {
    class OnlineVersion(val version: Int, val changelog: String?)

    /** Null when no URL is set or it can't be read. */
    fun check(): OnlineVersion? = runCatching {
        /**
         * The return leaves check itself. readText blocks the calling thread until the download
         * ends. A missing version key throws, and getOrNull turns that into null.
         */
        val json = JSONObject(URL(config.updateUrl.ifEmpty { return null }).readText())
        OnlineVersion(json.getInt("version"), json.optString("changelog", null))
    }.getOrNull()
}
