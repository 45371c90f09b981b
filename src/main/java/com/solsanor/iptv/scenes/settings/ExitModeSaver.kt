package com.solsanor.iptv.scenes.settings

import core.AppSettings
import core.PreferenceKey

// Stores the chosen exit mode and refreshes the fragment.
internal class ExitModeSaver(private val fragment: RootSettingsFragment) :
  suspend (AppSettings.ExitMode) -> Unit {
  override suspend fun invoke(mode: AppSettings.ExitMode) {
    val settings = fragment.settings
    // Persisted by enum name; renaming a constant breaks matching against saved strings.
    settings.preferences.store.put(String::class.java, PreferenceKey<String>("exitMode"), mode.name)
    // Runs after the write so the refresh sees the new mode.
    fragment.refresh()
  }
}
