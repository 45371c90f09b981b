package com.solsanor.iptv.scenes.live_tv.fragments

import livetv.StreamUrls
import kotlinx.datetime.Clock
import playback.PlaybackHistoryEntry

internal suspend fun LiveTvFragment.writePlaybackHistory(urls: StreamUrls): Unit? {
    // Null means no DAO was set. Unit means the entry was handed to it.
    val type = playbackHistoryDao ?: return null
    val id = urls.id
    val name = urls.name
    val url = urls.url
    type.getHistoryItem(
        id,
        PlaybackHistoryEntry(
            -1, 0.0, Clock.System.now(), url, null, null
        ),
        name,
        null
    )
    return Unit
}
