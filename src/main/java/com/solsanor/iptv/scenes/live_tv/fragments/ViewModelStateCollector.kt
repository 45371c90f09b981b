package com.solsanor.iptv.scenes.live_tv.fragments

import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import com.solsanor.iptv.utils.withUiContext
import kotlinx.coroutines.flow.collectLatest

/**
 * State collector for view model data.
 * Passes each latest channel item to the fragment.
 * @param fragment The [LiveTvFragment] instance.
 */
internal suspend fun LiveTvViewModel.viewModelStateCollector(fragment: LiveTvFragment) {
    // collectLatest cancels a UI update still running when a newer item arrives, so only the
    // newest item reaches the fragment.
    channelEpgView.collectLatest {
        withUiContext {
            fragment.channelUpdater(it)
        }
    }
}
