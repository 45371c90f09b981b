/*
 * Named items kept in state flows and searched by name substring, grouped into the playlist's
 * three stores.
 */
package repository

import filters.SearchFilter
import fr.nextv.domain.entities.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import media.MediaItem

interface Named {
    val name: String
}

/** An in-memory list, searched by name. */
open class Store<T : Named> {
    val items = MutableStateFlow(listOf<T>())

    /**
     * A case-insensitive substring match over the current snapshot, in stored order.
     */
    fun search(term: String, filter: SearchFilter) = items.value.filter { it.name.contains(term, ignoreCase = true) }
}

/** What a loaded playlist fills. */
class Sources {
    val channels = Store<Channel>()
    val vods = Store<MediaItem>()
    val series = Store<MediaItem>()

    /**
     * The first channel with that id, or null.
     */
    fun channel(id: Long) = channels.items.value.find { it.id == id }
}
