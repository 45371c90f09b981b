/*
 * Collects the fragment's settings item flow, giving each list to a JobsCollector; collectLatest
 * cancels an unfinished submission once a newer list arrives.
 */
package com.solsanor.iptv.scenes.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal class RestartableJobsLauncher(
  private val items: Flow<List<SettingsItem>>,
  private val fragment: RootSettingsFragment
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    items.collectLatest(JobsCollector(fragment))
  }
}
