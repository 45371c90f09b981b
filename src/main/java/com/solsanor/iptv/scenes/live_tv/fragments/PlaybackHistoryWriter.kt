/*
 * Records a playback history entry for the given stream through the fragment's history DAO,
 * returning null without writing when no DAO is set.
 */
package com.solsanor.iptv.scenes.live_tv.fragments

import kotlinx.datetime.Clock
import livetv.StreamUrls
import playback.PlaybackHistoryEntry

internal suspend fun LiveTvFragment.writePlaybackHistory(urls: StreamUrls): Unit? {
    val dao = playbackHistoryDao ?: return null
    dao.putHistoryItem(
        urls.id,
        PlaybackHistoryEntry(
            -1, 0.0, Clock.System.now(), urls.url, null, null
        ),
        urls.name,
        null
    )
    return Unit
}
