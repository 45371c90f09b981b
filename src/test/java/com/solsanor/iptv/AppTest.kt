/*
 * Robolectric tests that launch LegacyActivity as the launcher does and check the app through it.
 * They cover the navigation graph, the first screen, D-pad tabs, the initial load and its progress
 * view, deep links, the update dialog, memory trimming, and work held while paused. Services come
 * from the DI container through get.
 */
package com.solsanor.iptv

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigator
import app.home.NavTab
import app.state.StateUtils
import com.bumptech.glide.Glide
import com.solsanor.iptv.scenes.search.SearchFragment
import com.solsanor.iptv.scenes.settings.RootSettingsFragment
import com.solsanor.iptv.scenes.tabs.HomeFragment
import com.solsanor.iptv.utils.work.AndroidWorkManager
import com.solsanor.vod.R
import groups.ChannelResolver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import model.AppState
import model.Vod
import navigation.MyNavPath
import navigation.Route
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import profile.Profile
import repository.Sources
import scheduler.WorkStatus
import screens.Screen
import work.BackgroundWork
import java.io.File
import kotlin.reflect.full.findAnnotation

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startsOnHomeWithEveryRoute() {
        val nav = launch().get().nav
        // Each nested class of Route and Screen must carry MyNavPath, and its path must name a
        // node in the graph; the simple name labels any failure.
        for (route in Route::class.nestedClasses + Screen::class.nestedClasses) {
            assertNotNull(route.simpleName, nav.graph.findNode(route.findAnnotation<MyNavPath>()!!.path))
        }
        assertEquals("home", nav.graph.startDestinationRoute)
        assertEquals(HomeFragment::class.java.name, (nav.getBackStackEntry("home").destination as FragmentNavigator.Destination).className)
    }

    @Test
    fun homeLeadsToCreateOrSelectPlaylist() {
        // With no profile the home route redirects to create_playlist; once a profile is stored,
        // it goes to select_playlist.
        assertEquals("create_playlist", launch().get().nav.currentDestination!!.route)
        storePlaylist()
        assertEquals("select_playlist", launch().get().nav.currentDestination!!.route)
    }

    @Test
    fun dpadStepsTabs() {
        // The state is set before launch, so home starts with a loaded profile.
        get<StateUtils>().state.value = AppState(storePlaylist())
        val activity = launch().get()
        val home = activity.navHostFragment.childFragmentManager.fragments.single() as HomeFragment
        fun press(keyCode: Int): Fragment? {
            // The key must be consumed, and the looper is drained before home's current tab
            // fragment is read.
            assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode)))
            idle()
            return home.childFragmentManager.findFragmentById(R.id.fragmentContainer)
        }
        // Left from the first tab shows search and a right press then shows a plain Fragment; the
        // fourth right press after that reaches settings.
        assertTrue(press(KeyEvent.KEYCODE_DPAD_LEFT) is SearchFragment)
        assertEquals(Fragment::class.java, press(KeyEvent.KEYCODE_DPAD_RIGHT)!!.javaClass)
        repeat(2) { press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT) is RootSettingsFragment)
    }

    @Test
    fun navTabRules() {
        // Stepping follows this table; Settings + 1 stays Settings, and PreSettings - 1 stays
        // PreSettings.
        assertEquals(listOf(NavTab.Movies, NavTab.Search, NavTab.Settings), listOf(NavTab.Home + 1, NavTab.PreSettings + 1, NavTab.Settings + 1))
        assertEquals(listOf(NavTab.Home, NavTab.PreSettings, NavTab.PreSettings), listOf(NavTab.Movies - 1, NavTab.Search - 1, NavTab.PreSettings - 1))
    }

    @Test
    fun progressShowsWhileInitialLoadRuns() {
        val stateUtils = get<StateUtils>()
        assertFalse(runBlocking { stateUtils.isLoadingInitialData().first() })
        // The temp file is deleted to free its name for a named pipe, which needs a host with
        // mkfifo. Reading the pipe blocks until it is written, so the load and its progress view
        // stay up until then.
        val fifo = File.createTempFile("list", ".m3u").apply { delete() }
        ProcessBuilder("mkfifo", fifo.path).start().waitFor()
        stateUtils.state.value = AppState(Profile("p2", "Remote", fifo.toURI().toString()))
        val progress = launch().get().findViewById<View>(R.id.progress)
        waitFor { progress.visibility == View.VISIBLE }
        // Writing to the pipe unblocks the load.
        fifo.writeText(PLAYLIST)
        waitFor { progress.visibility == View.GONE }
        val sources = get<Sources>()
        // Expects 20 News channels plus Sport, one film and one series.
        assertEquals(listOf(21, 1, 1), listOf(sources.channels, sources.vods, sources.series).map { it.items.value.size })
        // Favourites stay first, followed by the playlist groups in order of first appearance.
        assertEquals(listOf("Favorites", "News", "Sports"), get<ChannelResolver>().groups.value.map { it.name })
    }

    /**
     * Stores profile p1, launches, delivers a VIEW link intent to the running activity, and
     * returns the top of the back stack.
     */
    private fun deepLink(query: String) = storePlaylist().let { launch() }.let { controller ->
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("nextv://open?$query"))
        controller.newIntent(intent)
        idle()
        // The activity clears the intent's data once it has handled the link.
        assertNull(intent.data)
        controller.get().nav.currentBackStackEntry!!
    }

    @Test
    fun deepLinkOpensVodDetails() {
        // A movie link opens VOD details for film 7, with playback on.
        val arguments = deepLink("profileUUID=p1&type=movie&movieId=7").arguments!!
        assertEquals(listOf(Vod.Type.Movies, 7L, true), listOf(arguments.getSerializable("type"), arguments.getLong("vodId"), arguments.getBoolean("withPlayback")))
        assertEquals(42L, deepLink("profileUUID=p1&type=series&episodeId=42").arguments!!.getLong("vodId"))
        // An unknown profile, an unsupported type or a non-numeric id each leave the app on
        // select_playlist.
        for (query in listOf("profileUUID=p2&type=movie&movieId=7", "profileUUID=p1&type=live&movieId=7", "profileUUID=p1&type=movie&movieId=x")) {
            assertEquals(query, "select_playlist", deepLink(query).destination.route)
        }
    }

    private fun updateMessage(json: String?): String? {
        ShadowDialog.reset()
        val url = json?.let { File.createTempFile("update", ".json").apply { writeText(it) }.toURI().toString() } ?: "file:/missing"
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("updateUrl", url).commit()
        launch()
        // Polls for about one second, sleeping only while no dialog exists yet.
        repeat(100) { if (ShadowDialog.getLatestDialog() == null) Thread.sleep(10).also { idle() } }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog? ?: return null
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun newerVersionShowsUpdateDialog() {
        // Versions 2 and 3 show a dialog, with the changelog when one is given and a generic text
        // otherwise. Version 1 and a missing file show none.
        assertEquals("Changelog:\nFaster", updateMessage("""{"version": 2, "changelog": "Faster"}"""))
        assertEquals("A new version of the app can be installed.", updateMessage("""{"version": 3}"""))
        assertNull(updateMessage("""{"version": 1, "changelog": "Same"}"""))
        assertNull(updateMessage(null))
    }

    @Test
    fun memoryTrimClearsGlideAndLogs() {
        val activity = launch().get()
        val pool = Glide.get(activity).bitmapPool
        // Both the trim callback and onLowMemory must empty Glide's bitmap pool and log their
        // message.
        for (trim in listOf({ activity.onTrimMemory(20) }, { activity.onLowMemory() })) {
            val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
            pool.put(bitmap)
            trim()
            assertNotSame(bitmap, pool.get(8, 8, Bitmap.Config.ARGB_8888))
        }
        assertTrue(ShadowLog.getLogsForTag("NexTv").map { it.msg }.containsAll(listOf("TRIM MEMORY LEVEL 20", "onLowMemory")))
    }

    @Test
    fun pauseHoldsWorkUntilResume() {
        val controller = launch()
        // The activity is paused before scheduling, so the task must stay ENQUEUED.
        controller.pause()
        get<BackgroundWork>().schedule(BackgroundWork.Task.InitialLoad(AppState(storePlaylist())))
        Thread.sleep(100)
        // Exactly one status exists, since one tag was scheduled; BackgroundWork and
        // AndroidWorkManager must resolve to the same object.
        val status = { runBlocking { get<AndroidWorkManager>().workInfos().first() }.single().state }
        assertEquals(WorkStatus.State.ENQUEUED, status())
        ShadowLog.clear()
        controller.resume()
        waitFor { status() == WorkStatus.State.SUCCEEDED }
        // Apart from the resume message, nothing is logged under the app tag, so the load logged
        // no failure.
        assertEquals(listOf("Resumed LegacyActivity"), ShadowLog.getLogsForTag("NexTv").map { it.msg })
    }
}
