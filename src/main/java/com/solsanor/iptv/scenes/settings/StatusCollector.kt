package com.solsanor.iptv.scenes.settings

import kotlinx.coroutines.flow.FlowCollector

// Emits an initial empty status value.
internal class StatusCollector : suspend (FlowCollector<Nothing?>) -> Unit {
  /**
   * Nothing? admits only null, so exactly one null is emitted.
   */
  override suspend fun invoke(collector: FlowCollector<Nothing?>) {
    collector.emit(null)
  }
}
