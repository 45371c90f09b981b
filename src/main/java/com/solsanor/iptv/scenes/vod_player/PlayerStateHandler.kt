/*
 * Applies each player state to the fragment on the UI context, and leaves the view changes to
 * updatePlayerState.
 */
package com.solsanor.iptv.scenes.vod_player

import com.solsanor.iptv.utils.withUiContext

import fr.nextv.domain.entities.PlayerState

import kotlinx.coroutines.flow.FlowCollector

class PlayerStateHandler(
    private val fragment: VodPlayerFragment,
) : FlowCollector<PlayerState> {
    override suspend fun emit(value: PlayerState) {
        withUiContext { updatePlayerState(fragment, value) }
    }
}
