/*
 * Plays the current live channel with a MediaPlayer and hosts the channel grid in its top frame.
 * Its LiveTvViewModel is scoped to the live player back stack entry, so getBackStackEntry must
 * find that route or creation fails. Each non-null channel set on the view model resets the
 * player, prepares the new stream asynchronously and records it in playback history. The player
 * starts itself once prepared.
 */
package com.solsanor.iptv.scenes.live_tv.fragments

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid.ChannelsGridFragment
import com.solsanor.vod.R
import dependencies.injection
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import livetv.ChannelItem
import livetv.StreamUrls
import navigation.LIVE_PLAYER_PATH
import org.kodein.di.instance
import playback.PlaybackHistoryDao
import repository.Sources

class LiveTvFragment : Fragment(R.layout.fragment_live_tv) {
    class Binding(view: View) {
        val topFrameContainer: View = view.findViewById(R.id.topFrameContainer)
        val channelName: TextView = view.findViewById(R.id.channelName)
    }

    var binding: Binding? = null
    val playbackHistoryDao: PlaybackHistoryDao? by injection.di.instance<PlaybackHistoryDao>()
    private val sources: Sources by injection.di.instance()
    private var player: MediaPlayer? = null

    /** Shared with the dialogs over this screen through its back stack entry. */
    val viewModel: LiveTvViewModel by viewModels({ findNavController().getBackStackEntry(LIVE_PLAYER_PATH) })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = Binding(view)
        // Only on first creation; after recreation, the fragment manager restores the grid itself.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.topFrameContainer, ChannelsGridFragment::class.java, null).commit()
        }
        // The argument channel plays only when none is playing, so a recreated view keeps the view
        // model's channel.
        sources.channel(requireArguments().getLong("channelId"))?.let { if (viewModel.currentChannel.value == null) viewModel.playChannel(ChannelItem(it)) }
        // prepareAsync returns before the stream is ready, so start waits for the prepared
        // callback.
        val player = MediaPlayer().apply { setOnPreparedListener { it.start() } }
        this.player = player
        viewLifecycleOwner.lifecycleScope.launch {
            launch { viewModel.loadingStateCollector(this@LiveTvFragment) }
            launch { viewModel.viewModelStateCollector(this@LiveTvFragment) }
            viewModel.currentChannel.filterNotNull().collect { item ->
                onViewCreatedCollector(item)
                val channel = item.channel
                // reset returns a used player to its idle state, where setDataSource is allowed.
                player.reset()
                player.setDataSource(channel.url)
                player.prepareAsync()
                writePlaybackHistory(StreamUrls(channel.id, channel.name, channel.url))
            }
        }
    }

    /**
     * Does nothing after the view is destroyed.
     */
    fun channelUpdater(item: ChannelItem) {
        binding?.channelName?.text = item.channel.name
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player belongs to this view and is released with it; onViewCreated makes a new one.
        player?.release()
        binding = null
    }
}
