/*
 * Waits 500 ms on the IO dispatcher, then submits the list to the adapter on the main thread;
 * every call waits before submitting.
 */
package com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid

import com.solsanor.iptv.utils.runOnIo
import com.solsanor.iptv.utils.runOnMain
import livetv.ChannelItem

internal suspend fun ChannelsGridFragment.ListUpdateCollector(items: List<ChannelItem>) {
    runOnIo {
        DebounceDelay()
    }

    runOnMain {
        AdapterListUpdater(items)
    }
}
