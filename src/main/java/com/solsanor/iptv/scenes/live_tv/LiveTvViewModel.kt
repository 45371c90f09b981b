/*
 * Holds the live TV screen's state across configuration changes: the playing channel, the channel
 * list shown, the groups, the panel and page shown, and the channel whose programme view is open.
 * playChannel sets currentChannel, and the init collector starts viewModelLaunchJob for each
 * non-null channel.
 */
package com.solsanor.iptv.scenes.live_tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solsanor.iptv.scenes.live_tv.fragments.viewModelLaunchJob
import dependencies.injection
import groups.ChannelResolver
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import livetv.ChannelItem
import livetv.LiveTvState
import livetv.PlayerPage
import org.kodein.di.instance
import repository.Sources

class LiveTvViewModel : ViewModel() {
    private val sources: Sources by injection.di.instance()
    private val channelResolver: ChannelResolver by injection.di.instance()
    val panelState = MutableStateFlow(LiveTvState.Panel.Channels)
    val currentPage = MutableStateFlow(PlayerPage.Grid)
    val currentChannel = MutableStateFlow<ChannelItem?>(null)
    val channelLoadCount = MutableStateFlow(0)
    /**
     * replay = 1 keeps the last channel, so a view that starts collecting after onEpg still opens
     * it.
     */
    val channelEpgView = MutableSharedFlow<ChannelItem>(replay = 1)

    /** The channels of the current channel's group; all of them before one plays. */
    val modelFlow = MutableStateFlow(listOf<ChannelItem>())
    /**
     * A snapshot taken at creation; it changes only when reloadGroups copies the resolver's value
     * again.
     */
    val groups = MutableStateFlow(channelResolver.groups.value)

    init {
        reload()
        viewModelScope.launch { currentChannel.filterNotNull().collect { viewModelLaunchJob(viewModelScope) } }
    }

    /** Shows the channel's programme view. */
    suspend fun onEpg(id: Long) {
        // An id with no matching channel emits nothing.
        sources.channel(id)?.let { channelEpgView.emit(ChannelItem(it)) }
    }

    fun reload() {
        val group = currentChannel.value?.channel?.groupId
        // With no channel playing, every channel is kept; with a playing channel in group 7, only
        // items whose groupId is 7 remain.
        modelFlow.value = sources.channels.items.value.filter { group == null || it.groupId == group }.map(::ChannelItem)
    }

    fun reloadGroups() {
        groups.value = channelResolver.groups.value
    }

    fun refreshGroups() = reloadGroups()

    fun playChannel(channel: ChannelItem) {
        currentChannel.value = channel
    }
}
