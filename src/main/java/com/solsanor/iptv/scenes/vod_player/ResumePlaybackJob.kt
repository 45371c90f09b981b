/*
 * Starts playback by having the fragment's view model load the route's item from its media server.
 */
package com.solsanor.iptv.scenes.vod_player

import navigation.Routes

class ResumePlaybackJob(
    private val fragment: VodPlayerFragment,
    private val args: Routes.VodPlayer,
    private val force: Boolean,
) {
    suspend fun run() {
        // The last argument is true when either force or the route's ignoreProgress flag is set.
        fragment.viewModel
            .load(
                args.mediaServerId,
                args.item,
                null,
                force || args.ignoreProgress,
            )
    }
}
