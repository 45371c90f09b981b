/*
 * Formats an elapsed time as clock-style text and writes it into the fragment's view, if a binding
 * exists.
 */
package com.solsanor.iptv.scenes.vod_player

import android.text.format.DateUtils

import timing.TimeSpan

class ElapsedTimeTextUpdater(
    private val fragment: VodPlayerFragment,
    private val builder: StringBuilder,
    private val elapsed: TimeSpan,
) {
    fun update() {
        // A null binding means there is no view to write to, so the update is skipped.
        val elapsedTimeText = fragment.binding?.elapsedTimeText ?: return
        val elapsedSeconds = elapsed.wholeSeconds
        // The result is MM:SS or H:MM:SS; for example, 3725 seconds gives 1:02:05.
        elapsedTimeText.text = DateUtils.formatElapsedTime(builder, elapsedSeconds)
    }
}
