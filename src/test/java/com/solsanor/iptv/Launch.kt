/*
 * A manual run of the app. Optional system properties set the update URL, a profile's playlist URL
 * and a link to open. The run then prints the current route and every visible text on screen and
 * in any showing dialog.
 */
package com.solsanor.iptv

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import profile.Profile
import profile.ProfileResolver

/** The app's start (see README): starts LegacyActivity as the launcher does and prints the screen. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        // Skipped when the property is absent.
        System.getProperty("updateUrl")?.let {
            RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("updateUrl", it).commit()
        }
        System.getProperty("playlist")?.let { get<ProfileResolver>().profiles.value = listOf(Profile("p1", "Playlist", it)) }
        val controller = launch()
        System.getProperty("link")?.let { controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        // About half a second of looper runs gives loading and dialogs time to appear.
        repeat(50) { idle(); Thread.sleep(10) }
        println("Screen: " + controller.get().nav.currentDestination?.route)
        print(controller.get().window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { print(it.window!!.decorView) }
    }

    /**
     * A depth-first walk that prints shown, non-empty TextViews, indented by two spaces.
     */
    private fun print(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
