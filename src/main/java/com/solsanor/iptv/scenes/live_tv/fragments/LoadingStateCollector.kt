/*
 * Maps the view model's panel state to an expanded flag and resizes the fragment's top frame on
 * the UI context whenever that flag changes.
 */
package com.solsanor.iptv.scenes.live_tv.fragments

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import com.solsanor.iptv.utils.withUiContext
import livetv.LiveTvState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Widens the top frame while the actions or stream data panel is shown.
 * @param fragment The [LiveTvFragment] instance.
 */
internal suspend fun LiveTvViewModel.loadingStateCollector(fragment: LiveTvFragment) {
    // Only the Actions and StreamData panels count as expanded; distinctUntilChanged drops
    // repeats, so moving between those two panels causes no relayout.
    val mappedFlow = panelState
        .map { state -> state == LiveTvState.Panel.Actions || state == LiveTvState.Panel.StreamData }
        .distinctUntilChanged()
    mappedFlow.collectLatest { isExpanded ->
        withUiContext {
            // Skips the update while the fragment has no binding.
            val binding = fragment.binding ?: return@withUiContext
            val newWidth = if (isExpanded) .8f else .55f

            binding.topFrameContainer.updateLayoutParams<ConstraintLayout.LayoutParams> {
                matchConstraintPercentWidth = newWidth
            }
        }
    }
}
