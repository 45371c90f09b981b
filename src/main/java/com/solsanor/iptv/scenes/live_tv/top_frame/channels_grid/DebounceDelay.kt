/*
 * Suspends the caller for 500 milliseconds without blocking a thread.
 */
package com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid

import kotlinx.coroutines.delay

internal suspend fun DebounceDelay() {
    delay(500L)
}
