/*
 * Hands a new channel list to the grid's adapter, using focusedDiff while the grid has focus and
 * diffCallback otherwise.
 */
package com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid

import com.solsanor.iptv.utils.focusedDiff
import livetv.ChannelItem

internal fun ChannelsGridFragment.AdapterListUpdater(items: List<ChannelItem>) {
    adapter.submitList(
        items,
        if (binding?.channelsGrid?.hasFocus() == true) {
            focusedDiff
        } else {
            diffCallback
        }
    )
}
