package com.solsanor.iptv.scenes.settings

import kotlinx.coroutines.flow.FlowCollector

// Emits an empty profile list before the real profiles arrive.
internal class ProfilesObserver : suspend (FlowCollector<List<Nothing>>) -> Unit {
  /**
   * List<Nothing> fits any list type, so this empty list serves any element type.
   */
  override suspend fun invoke(collector: FlowCollector<List<Nothing>>) {
    collector.emit(emptyList())
  }
}
