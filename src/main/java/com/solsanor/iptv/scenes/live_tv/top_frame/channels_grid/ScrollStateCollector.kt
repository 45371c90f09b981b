/*
 * For each scrollOffsets value, recomputes the margin using the fixed height, and suspends while
 * that flow stays active.
 */
package com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid

import kotlinx.coroutines.flow.collect

internal suspend fun ChannelsGridFragment.ScrollStateCollector(height: Int) {
    scrollOffsets.collect { offset ->
        OffsetCollector(height, offset)
    }
}
