/*
 * Switches to the main thread, then passes the value to CategoriesVisibilityUpdater.
 */
package com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid

import com.solsanor.iptv.utils.runOnMain

internal suspend fun ChannelsGridFragment.CategoriesVisibilityCollector(value: Int) {
    runOnMain {
        CategoriesVisibilityUpdater(value)
    }
}
