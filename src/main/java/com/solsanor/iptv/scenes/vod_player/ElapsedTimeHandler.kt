/*
 * Receives each elapsed time and switches to the UI context before refreshing the fragment's
 * elapsed-time text.
 */
package com.solsanor.iptv.scenes.vod_player

import com.solsanor.iptv.utils.withUiContext

import kotlinx.coroutines.flow.FlowCollector

import timing.TimeSpan

class ElapsedTimeHandler(
    private val fragment: VodPlayerFragment,
        private val builder: StringBuilder,
        ) : FlowCollector<TimeSpan> {

    override suspend fun emit(value: TimeSpan) {
        // A new updater is built for each value, but all of them write into the same shared
        // builder.
        withUiContext { ElapsedTimeTextUpdater(fragment, builder, value).update() }
    }
}
