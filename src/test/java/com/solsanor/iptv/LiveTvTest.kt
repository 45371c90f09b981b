/*
 * Robolectric tests of the live TV screen, with the sample playlist loaded before launch. They
 * cover playback and frame widths, the channel grid, and the group dialog's add, rename and play
 * actions. Media players are shadowed and recorded.
 */
package com.solsanor.iptv

import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.state.UtilsService
import com.solsanor.iptv.scenes.live_tv.fragments.GroupDetailsFragment
import com.solsanor.iptv.scenes.live_tv.fragments.LiveTvFragment
import com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid.ChannelsGridFragment
import com.solsanor.vod.R
import groups.ChannelResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import livetv.ChannelItem
import livetv.LiveTvState
import livetv.PlayerPage
import navigation.LIVE_PLAYER_PATH
import navigation.Route
import navigation.navigate
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import playback.PlaybackHistoryDao
import repository.Sources

@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    /**
     * Every MediaPlayer created during a test, in creation order; the last one is the current one.
     */
    private val players = mutableListOf<MediaPlayer>()
    private lateinit var activity: LegacyActivity

    @Before
    fun loadAndStart() {
        // Gives every data source default media info, so the shadow accepts the playlist URLs.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // Channels, films and series are in place before launch.
        loadPlaylist()
        activity = launch().get()
    }

    private fun openLiveTv(): LiveTvFragment {
        // Resolves to the path live_player/false/1/1/-1: channel 1, category 1, no profile.
        activity.nav.navigate(Route.LivePlayer(false, 1, 1, null)) {}
        idle()
        return activity.navHostFragment.childFragmentManager.fragments.single() as LiveTvFragment
    }

    private fun clickInGroup(channelId: Long, groupId: Long, button: Int, name: String = ""): GroupDetailsFragment {
        activity.nav.navigate(Route.GroupChannels(channelId, groupId)) {}
        idle()
        // The group dialog opens above the current screen, so it is the last fragment.
        val dialog = activity.navHostFragment.childFragmentManager.fragments.last() as GroupDetailsFragment
        // An empty name leaves the field untouched.
        if (name.isNotEmpty()) dialog.requireView().findViewById<EditText>(R.id.name).setText(name)
        dialog.requireView().findViewById<View>(button).performClick()
        idle()
        return dialog
    }

    @Test
    fun playsChannelsAndWidensTopFrame() {
        val changes = mutableListOf<Any>()
        // Unconfined runs the collector in the emitting thread, so changes are recorded as they
        // happen.
        CoroutineScope(Dispatchers.Unconfined).launch { get<UtilsService>().channelChanges.collect { changes += it } }
        val model = openLiveTv().viewModel
        // The last channel is Sport, id 21.
        model.playChannel(ChannelItem(get<Sources>().channels.items.value.last()))
        idle()
        assertEquals("Sport", activity.findViewById<TextView>(R.id.channelName).text)
        // Two loads: channel 1 from the route, then Sport.
        assertEquals(listOf(2, 2), listOf(model.channelLoadCount.value, changes.size))
        // Live playback history is keyed by channel id with a null type.
        assertEquals(setOf(1L to null, 21L to null), get<PlaybackHistoryDao>().items.keys)
        assertEquals(DataSource.toDataSource("http://tv/live/21.ts"), shadowOf(players.last()).dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.last()).state)
        val frame = activity.findViewById<View>(R.id.topFrameContainer)
        // The top frame widens to 80% for actions and stream data and narrows to 55% for the
        // channel list.
        for ((panel, width) in listOf(LiveTvState.Panel.Actions to .8f, LiveTvState.Panel.Channels to .55f, LiveTvState.Panel.StreamData to .8f)) {
            model.panelState.value = panel
            idle()
            assertEquals(width, (frame.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth)
        }
    }

    @Test
    fun gridShowsTheGroupAndOpensAChannel() {
        val grid = openLiveTv().childFragmentManager.findFragmentById(R.id.topFrameContainer) as ChannelsGridFragment
        assertEquals(0, grid.adapter.itemCount)
        // The grid fills asynchronously with the 20 News channels of group 1.
        waitFor { grid.adapter.itemCount == 20 }
        val recycler = activity.findViewById<RecyclerView>(R.id.channelsGrid)
        val headers = listOf(R.id.profiles, R.id.categories, R.id.divider).map { activity.findViewById<View>(it) }
        // Focusing position 16 hides the profile, category and divider headers; moving back to 12
        // shows them again.
        for ((position, visibility) in listOf(16 to View.INVISIBLE, 12 to View.VISIBLE)) {
            recycler.findViewHolderForAdapterPosition(position)!!.itemView.requestFocus()
            idle()
            assertEquals(listOf(visibility, visibility, visibility), headers.map { it.visibility })
        }
        grid.scrollOffsets.tryEmit(100f)
        idle()
        // The top margin is half of the height minus the offset: a 600-pixel grid with offset 100
        // gets 250.
        assertEquals(((grid.requireView().height - 100f) / 2).toInt(), (recycler.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        // Clicking the second item opens the group dialog for channel 2 in group 1.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        val arguments = activity.nav.currentBackStackEntry!!.arguments!!
        assertEquals(listOf(2L, 1L), listOf(arguments.getLong("channelId"), arguments.getLong("groupId")))
    }

    @Test
    fun addToGroupAndFavourites() {
        val model = openLiveTv().viewModel
        // Adds Sport to News, then channel 2 to the empty favourites.
        clickInGroup(21, 1, R.id.add)
        val dialog = clickInGroup(2, ChannelResolver.FAVORITES, R.id.add)
        val groups = get<ChannelResolver>()
        assertTrue(21L in groups.group(1)!!.channelIds)
        assertEquals(setOf(2L), groups.group(ChannelResolver.FAVORITES)!!.channelIds)
        // The view model mirrors the resolver's groups, and the dialog's progress view is hidden
        // once the work is done.
        assertEquals(groups.groups.value, model.groups.value)
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun renameGroup() {
        val model = openLiveTv().viewModel
        val dialog = clickInGroup(1, 1, R.id.rename, "Top")
        // Renaming is asynchronous, so the test waits for the view model to show the new name.
        waitFor { model.groups.value.any { it.name == "Top" } }
        assertEquals(listOf("Top", "Top"), listOf(get<ChannelResolver>().group(1)!!.name, dialog.groupState.value!!.name))
        activity.nav.popBackStack()
        val before = get<ChannelResolver>().groups.value
        // Group 99 does not exist, so renaming must leave every group unchanged; the short wait
        // gives any stray update time to land.
        clickInGroup(1, 99, R.id.rename, "None")
        repeat(20) { idle(); Thread.sleep(5) }
        assertEquals(before, get<ChannelResolver>().groups.value)
    }

    @Test
    fun playFromGroup() {
        // Playing from the Sports group opens the live player on Sport.
        clickInGroup(21, 2, R.id.play)
        assertEquals(LIVE_PLAYER_PATH, activity.nav.currentDestination!!.route)
        assertEquals("Sport", activity.findViewById<TextView>(R.id.channelName).text)
        val model = (activity.navHostFragment.childFragmentManager.fragments.single() as LiveTvFragment).viewModel
        clickInGroup(1, 1, R.id.play)
        // Playing channel 1 from News while already in the player switches the channel and shows
        // the details page.
        waitFor { activity.nav.currentDestination!!.route == LIVE_PLAYER_PATH && model.currentChannel.value!!.channel.id == 1L }
        assertEquals(PlayerPage.Details, model.currentPage.value)
    }
}
