/*
 * Halves the gap between height and offset (height 1000, offset 200 gives 400f) and applies it
 * through offsetUpdater on main.
 */
package com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid

import com.solsanor.iptv.utils.runOnMain

internal suspend fun ChannelsGridFragment.OffsetCollector(height: Int, offset: Float) {
    val newMargin = (height - offset) / 2f
    runOnMain {
        offsetUpdater(newMargin)
    }
}
