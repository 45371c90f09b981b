/*
 * Launches in scope a coroutine that calls onEpg for the current channel, counts the load and
 * emits the time to channelChanges; reload runs without awaiting it.
 */
package com.solsanor.iptv.scenes.live_tv.fragments

import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import org.kodein.di.instance
import app.state.UtilsService
import dependencies.injection

/**
 * Resolves the current channel in [scope], then reloads the view model.
 */
internal suspend fun LiveTvViewModel.viewModelLaunchJob(scope: CoroutineScope) {
    scope.launch {
        // Throws inside the coroutine if no channel is current.
        onEpg(currentChannel.value!!.channel.id)
        channelLoadCount.value = channelLoadCount.value + 1
        val utils: UtilsService by injection.di.instance()
        utils.channelChanges.tryEmit(Clock.System.now())
    }
    reload()
}
