/*
 * Sets profiles, categories and divider from one integer, so all three always match after a call;
 * a null binding leaves them unchanged.
 */
package com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid

import android.view.View

internal suspend fun ChannelsGridFragment.LayoutVisibilityUpdater(value: Int) {
    val nonNullBinding = binding ?: return
    when {
        // For example, 4 hides all three but INVISIBLE keeps their layout space, while 3 shows
        // them.
        value > 3 -> {
            nonNullBinding.profiles.visibility = View.INVISIBLE
            nonNullBinding.categories.visibility = View.INVISIBLE
            nonNullBinding.divider.visibility = View.INVISIBLE
        }
        else -> {
            nonNullBinding.profiles.visibility = View.VISIBLE
            nonNullBinding.categories.visibility = View.VISIBLE
            nonNullBinding.divider.visibility = View.VISIBLE
        }
    }
}
