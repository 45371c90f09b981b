/*
 * Feeds each elapsed playback time into a handler that updates the fragment's text.
 */
package com.solsanor.iptv.scenes.vod_player

import flows.collectFlow

class ElapsedTimeCollector(
    private val fragment: VodPlayerFragment,
    private val model:    VodPlayerViewModel,
) {
    suspend fun collect() {
        // Created once per collection and shared by every emission, so formatting reuses one
        // buffer.
        val builder = StringBuilder(8)
        collectFlow(model.playback.elapsed, ElapsedTimeHandler(fragment, builder)::emit)
    }
}
