/*
 * Shared test helpers: the sample playlist, main-looper driving, DI lookup, activity launch and
 * profile setup.
 */
package com.solsanor.iptv

import android.os.Looper
import dependencies.injection
import org.junit.Assert.fail
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import profile.Profile
import profile.ProfileResolver
import java.io.File

/** 20 News channels, one Sports channel, a film and a series. */
val PLAYLIST = "#EXTM3U\n" + (1..20).joinToString("") { "#EXTINF:-1 group-title=\"News\",News $it\nhttp://tv/live/$it.ts\n" } +
    "#EXTINF:-1 group-title=\"Sports\",Sport\nhttp://tv/live/21.ts\n#EXTINF:-1,Star Film\nhttp://tv/movie/7.mp4\n" +
    "#EXTINF:-1,Star Show\nhttp://tv/series/42.mp4\n"

/**
 * Runs every task queued on the paused main looper.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds: some work runs on other threads. */
fun waitFor(condition: () -> Boolean) {
    // Up to 300 tries 10 ms apart, about three seconds, before the check fails.
    repeat(300) {
        idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not met")
}

/**
 * Reads from the app's DI container directly.
 */
inline fun <reified T : Any> get(): T = injection.di.direct.instance()

/** Starts LegacyActivity as a tap on the launcher icon does. */
fun launch() = RuntimeEnvironment.getApplication().let { app ->
    Robolectric.buildActivity(LegacyActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().also { idle() }
}

val LegacyActivity.nav get() = navHostFragment.navController

/**
 * Writes the sample to a temp file and makes profile p1, with that file's URI, the only stored
 * profile.
 */
fun storePlaylist() = Profile("p1", "My list", File.createTempFile("list", ".m3u").apply { writeText(PLAYLIST) }.toURI().toString())
    .also { get<ProfileResolver>().profiles.value = listOf(it) }

/** Loads the playlist as the app does when one is picked: its state is set. */
fun loadPlaylist() {
    get<app.state.StateUtils>().state.value = model.AppState(storePlaylist())
    // Series are stored after channels and films, so non-empty series means those are in place
    // too.
    waitFor { get<repository.Sources>().series.items.value.isNotEmpty() }
}
