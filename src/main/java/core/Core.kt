/*
 * Shared app contracts and settings helpers over SharedPreferences, plus an info logger under the
 * app's tag.
 */
package core

import android.content.SharedPreferences

/** Pauses and resumes the background work run for the profiles. */
interface WorkManager {
    fun pause()
    fun resume()
}

typealias ProfileManager = WorkManager

object Log {
    fun i(message: String) {
        android.util.Log.i("NexTv", message)
    }
}

/** The app's version code, and the update info URL: a setting, empty for no check. */
class AppConfig(private val prefs: SharedPreferences, val version: Long) {
    /**
     * Read on every access, so the next check sees a changed preference.
     */
    val updateUrl get() = prefs.getString("updateUrl", "").orEmpty()
}

class PreferenceKey<T>(val name: String) {
    companion object {
        val SELECTED_VALUE = PreferenceKey<String>("selectedValue")
    }
}

class AppSettings(prefs: SharedPreferences) {
    enum class ExitMode { Confirm, Exit }

    val preferences = Preferences(PreferenceStore(prefs))
    /**
     * Read once when AppSettings is built; it is null if the key was never stored.
     */
    var selectedValue = preferences.store.get(PreferenceKey.SELECTED_VALUE)

    class Preferences(val store: PreferenceStore)
}

/** Settings in SharedPreferences; the values stored are strings. */
class PreferenceStore(private val prefs: SharedPreferences) {
    fun <T> put(type: Class<T>, key: PreferenceKey<T>, value: T?) = prefs.edit().putString(key.name, value as String?).apply()

    /**
     * Returns null when the key is absent; values come back as the strings that were stored.
     */
    fun get(key: PreferenceKey<String>) = prefs.getString(key.name, null)
}
