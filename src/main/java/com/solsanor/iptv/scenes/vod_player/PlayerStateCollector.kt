/*
 * Collects the view model's player-state flow and hands each state to a handler that updates the
 * fragment.
 */
package com.solsanor.iptv.scenes.vod_player

import flows.collectFlow

class PlayerStateCollector(
    private val fragment: VodPlayerFragment,
    private val model:    VodPlayerViewModel,
) {
    suspend fun collect() {
        collectFlow(model.playerState, PlayerStateHandler(fragment)::emit)
    }
}
