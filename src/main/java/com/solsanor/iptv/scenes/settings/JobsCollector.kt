/*
 * Hands each list of settings items it receives to the fragment's adapter, wrapping submission in
 * runSuspending.
 */
package com.solsanor.iptv.scenes.settings

import com.solsanor.iptv.utils.runSuspending

internal class JobsCollector(private val fragment: RootSettingsFragment) :
  suspend (List<SettingsItem>) -> Unit {
  override suspend fun invoke(items: List<SettingsItem>) {
    runSuspending { fragment.adapter.submitList(items, null) }
  }
}
