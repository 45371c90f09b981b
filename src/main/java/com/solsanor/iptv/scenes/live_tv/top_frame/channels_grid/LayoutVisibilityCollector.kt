/*
 * Switches to the main thread, then passes the value to LayoutVisibilityUpdater.
 */
package com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid

import com.solsanor.iptv.utils.runOnMain

internal suspend fun ChannelsGridFragment.LayoutVisibilityCollector(value: Int) {
    runOnMain {
        LayoutVisibilityUpdater(value)
    }
}
