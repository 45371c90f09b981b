/*
 * Robolectric UI tests for the search, settings and VOD player screens. Tests first seed data with
 * loadPlaylist or storePlaylist, then launch the activity and navigate to a route. Between steps
 * they run the main looper, with idle or a fixed idleFor delay, or poll with waitFor before
 * reading views. Most tests then read the resulting TextView text or RecyclerView rows. The dialog
 * tests also check the latest AlertDialog and the CloudHolder or SharedPreferences state it
 * changes.
 */
package com.solsanor.iptv

import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cloud.CloudHolder
import com.solsanor.iptv.scenes.search.SearchViewModel
import com.solsanor.iptv.scenes.search.searchOnQuery
import com.solsanor.iptv.scenes.vod_player.ResumePlaybackJob
import com.solsanor.iptv.scenes.vod_player.VodPlayerFragment
import com.solsanor.vod.R
import content.Actor
import dependencies.injection
import engine.SearchEngine
import fr.nextv.domain.entities.PlayerState
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import model.Vod
import navigation.Route
import navigation.Routes
import navigation.navigate
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import playback.PlaybackHistoryDao
import playback.PlaybackHistoryEntry
import repository.Sources
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Set by open or by the player test, and read by text and the dialog and list helpers.
     */
    private lateinit var activity: LegacyActivity

    private fun open(route: String) {
        activity = launch().get()
        activity.nav.navigate(route)
        idle()
    }

    /**
     * Throws if the view is missing, so a wrong id fails the test instead of comparing null text.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun search(term: String) {
        activity.findViewById<EditText>(R.id.query).setText(term)
        // Advancing the main looper 300 ms lets query handling posted within that window run
        // before the results are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    @Test
    fun searchShowsSections() {
        loadPlaylist()
        get<SearchEngine>().items.value = listOf(Actor("Star Actor"))
        open("search")
        search("star")
        // Sections come out as a title line followed by one line per item, in section order.
        assertEquals("Movies and series\nStar Film\nStar Show\nActors\nStar Actor", text(R.id.results))
        // With channelsOnly checked, a later query shows only the Channels section.
        activity.findViewById<CheckBox>(R.id.channelsOnly).isChecked = true
        search("sport")
        assertEquals("Channels\nSport", text(R.id.results))
    }

    @Test
    fun searchBranches() {
        loadPlaylist()
        val model = SearchViewModel(RuntimeEnvironment.getApplication())
        fun search(term: String, onlyChannels: Boolean = false) = runBlocking {
            searchOnQuery(term, model, onlyChannels)
            model.results.value.map { section -> section.title to section.items.map { it.name } }
        }
        // Covers an empty term, a term with no match and a channels-only term with no match, each
        // of which gives no sections.
        assertEquals(listOf<Any>(), search(""))
        assertEquals(listOf<Any>(), search("news"))
        assertEquals(listOf<Any>(), search("weather", onlyChannels = true))
        // Even with an empty DI container the query still gives the movies and series section, and
        // isLoading ends false.
        injection.di = DI {}
        assertEquals(listOf("Movies and series" to listOf("Star Film", "Star Show")), search("star"))
        assertFalse(model.isLoading.value)
    }

    /**
     * Filled by openSettings; item indexes into its bound children.
     */
    private lateinit var list: RecyclerView

    private fun item(index: Int) = list.getChildAt(index) as TextView

    private fun openSettings() {
        storePlaylist()
        open("settings")
        // The nav host holds a single fragment here, the settings screen, whose root view is the
        // RecyclerView.
        list = activity.navHostFragment.childFragmentManager.fragments.single().requireView() as RecyclerView
        // Rows bind after layout, so reading them before three are present would fail.
        waitFor { list.childCount == 3 }
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun settingsListProfileJobs() {
        openSettings()
        // The sign-out row shows CloudHolder.status for the starting "local" account; the empty
        // line after My list is its status before any run.
        assertEquals(listOf("Exit mode\nDisabled", "Sign out\nSigned in as local", "My list\n"), (0..2).map { item(it).text.toString() })
        item(2).performClick()
        // Waits for both the loaded series and the row's SUCCEEDED status.
        waitFor { get<Sources>().series.items.value.isNotEmpty() && item(2).text == "My list\nSUCCEEDED" }
    }

    @Test
    fun exitModeIsStoredAndShown() {
        openSettings()
        item(0).performClick()
        idle()
        // Position 1 is the second choice, which the next check expects to be "Exit".
        dialog().listView.performItemClick(null, 1, 1)
        waitFor { item(0).text == "Exit mode\nExit" }
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)
        assertEquals(listOf("Exit", "Exit"), listOf(prefs.getString("exitMode", null), prefs.getString("selectedValue", null)))
    }

    @Test
    fun signOutAsksFirst() {
        openSettings()
        // The negative button runs first and must leave the account "local", as the next pass
        // checks; only the positive one clears it.
        for (button in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            assertEquals("local", get<CloudHolder>().account.value)
            item(1).performClick()
            idle()
            assertEquals("Sign out of your cloud account on this device?", dialog().findViewById<TextView>(android.R.id.message)!!.text)
            dialog().getButton(button).performClick()
            idle()
            assertFalse(dialog().isShowing)
        }
        assertNull(get<CloudHolder>().account.value)
    }

    @Test
    fun vodPlayerPlaysFromStoredPosition() {
        val players = mutableListOf<MediaPlayer>()
        // Every source reports a duration of 10,000,000 ms, so seeking to the stored 3,723,000 ms
        // is in range.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000_000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        loadPlaylist()
        // The 3723.0 position shows as 1:02:03, since 3723 s is 1 h 2 min 3 s.
        get<PlaybackHistoryDao>().putHistoryItem(7, PlaybackHistoryEntry(-1, 3723.0, Clock.System.now(), "", null, null), "Star Film", Vod.Type.Movies)
        activity = launch().get()
        activity.nav.navigate(Route.VodPlayer(7, Vod.Type.Movies)) {}
        idle()
        assertEquals(DataSource.toDataSource("http://tv/movie/7.mp4"), shadowOf(players.single()).dataSource)
        assertEquals("Playing", text(R.id.stateText))
        // Lets one second pass on the main looper before the elapsed time is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("1:02:03", text(R.id.elapsedTimeText))
        val fragment = activity.navHostFragment.childFragmentManager.fragments.single() as VodPlayerFragment
        // Each PlayerState pushed into the view model must show up as its name.
        for (state in PlayerState.values()) {
            fragment.viewModel.playerState.value = state
            idle()
            assertEquals(state.name, text(R.id.stateText))
        }
        // The resume rule: ignoreProgress or force start from 0, else from the stored position.
        val film = get<Sources>().vods.items.value.single()
        // Each triple is ignoreProgress, force and the expected position in milliseconds.
        for ((ignoreProgress, force, position) in listOf(Triple(true, false, 0), Triple(false, true, 0), Triple(false, false, 3723000))) {
            runBlocking { ResumePlaybackJob(fragment, Routes.VodPlayer(null, film, ignoreProgress), force).run() }
            idle()
            // players.single() also checks that resuming reuses the one player instead of creating
            // another.
            assertEquals(position, players.single().currentPosition)
        }
    }
}
