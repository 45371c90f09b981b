/*
 * Shows categories for values up to 3 and makes them invisible above 3; a null binding does
 * nothing.
 */
package com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid

import android.view.View

internal suspend fun ChannelsGridFragment.CategoriesVisibilityUpdater(value: Int) {
    val nonNullBinding = binding ?: return
    nonNullBinding.categories.visibility = when {
        value > 3 -> View.INVISIBLE
        else -> View.VISIBLE
    }
}
