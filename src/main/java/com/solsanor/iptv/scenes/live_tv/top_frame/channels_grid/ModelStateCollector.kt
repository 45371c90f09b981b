/*
 * Forwards each value of the view model's modelFlow into modelState, and suspends until that flow
 * completes.
 */
package com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid

import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import kotlinx.coroutines.flow.emitAll

internal suspend fun ChannelsGridFragment.ModelStateCollector(model: LiveTvViewModel) {
    modelState.emitAll(model.modelFlow)
}
