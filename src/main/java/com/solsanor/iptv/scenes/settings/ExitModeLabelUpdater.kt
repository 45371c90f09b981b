package com.solsanor.iptv.scenes.settings

import common.Selection
import core.PreferenceKey

// Keeps the selected value in the settings and persists it.
internal class ExitModeLabelUpdater(private val fragment: RootSettingsFragment) :
  suspend (Selection<*>) -> Unit {
  override suspend fun invoke(selection: Selection<*>) {
    val settings = fragment.settings
    val value = selection.value as String?
    settings.selectedValue = value
    settings.preferences.store.put(String::class.java, PreferenceKey.SELECTED_VALUE, value)
  }
}
