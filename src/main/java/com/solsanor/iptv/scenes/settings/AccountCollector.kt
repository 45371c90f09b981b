package com.solsanor.iptv.scenes.settings

import kotlinx.coroutines.flow.FlowCollector

// Emits an initial empty account value.
internal class AccountCollector : suspend (FlowCollector<Nothing?>) -> Unit {
  /**
   * Emits exactly once and completes; null means no account is known yet.
   */
  override suspend fun invoke(collector: FlowCollector<Nothing?>) {
    collector.emit(null)
  }
}
