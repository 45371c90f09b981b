package com.solsanor.iptv.scenes.settings

import com.solsanor.iptv.utils.work.AndroidWorkManager
import common.ProfileItemsCollector
import core.WorkManager
import dependencies.injection
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onStart
import org.kodein.di.instance

internal class RestartableJobsFlatMap :
  suspend (FlowCollector<List<SettingsItem>>, List<*>) -> Unit {
  override suspend fun invoke(
    collector: FlowCollector<List<SettingsItem>>,
    list: List<*>
  ) {
    // Resolved on each invocation, and the cast throws ClassCastException if the bound WorkManager
    // is not AndroidWorkManager.
    val workManager: WorkManager by injection.di.instance()
    // Starts with an empty list so the items are shown before any work is reported.
    val profiles = (workManager as AndroidWorkManager).observeProfiles().onStart { emit(emptyList()) }
    // Suspends for as long as the profile flow keeps emitting.
    profiles.collect(ProfileItemsCollector(collector, list))
  }
}
