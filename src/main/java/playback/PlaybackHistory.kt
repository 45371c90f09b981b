/*
 * Playback history records and an in-memory store that keeps the latest entry for each item.
 */
package playback

import kotlinx.datetime.Instant
import model.Vod

/** One playback: where it stopped (seconds), when, and the stream. */
data class PlaybackHistoryEntry(
    val id: Long,
    val position: Double,
    val date: Instant,
    val url: String,
    val duration: Double?,
    val episodeId: Long?,
)

data class HistoryItem(val name: String, val entry: PlaybackHistoryEntry)

/** The playback history: the latest entry of each channel (type null) or VOD item. */
class PlaybackHistoryDao {
    /**
     * Keyed by (id, type); live channels use type null, so a channel and a film with the same id
     * stay apart.
     */
    val items = mutableMapOf<Pair<Long, Vod.Type?>, HistoryItem>()

    /** Stores the entry for that id and returns it. */
    fun putHistoryItem(id: Long, entry: PlaybackHistoryEntry, name: String, type: Vod.Type?) =
        HistoryItem(name, entry).also { items[id to type] = it }
}
