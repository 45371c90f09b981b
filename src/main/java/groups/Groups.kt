/*
 * Channel groups held in one state flow, with favourites fixed at id 0.
 */
package groups

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

sealed interface GroupType {
    object GroupOfChannels : GroupType

    sealed interface SpecialGroup : GroupType {
        object Favorites : SpecialGroup
        object RecentlyAdded : SpecialGroup
        object RecentlyWatched : SpecialGroup
    }
}

data class ChannelGroup(val id: Long, val name: String, val type: GroupType, val channelIds: Set<Long>) {
    fun withName(name: String) = copy(name = name)
}

/** The channel groups: favourites, then the playlist's groups. */
class ChannelResolver {
    /**
     * Starts with an empty favourites group; playlist loads add groups numbered from 1, so their
     * ids never clash with 0.
     */
    val groups = MutableStateFlow(listOf(ChannelGroup(FAVORITES, "Favorites", GroupType.SpecialGroup.Favorites, emptySet())))

    fun group(id: Long) = groups.value.find { it.id == id }

    fun addChannelsToGroup(group: ChannelGroup, ids: Set<Long>) = updateGroup(group.copy(channelIds = group.channelIds + ids))

    /**
     * Throws if no group has id 0; playlist loads keep that group.
     */
    fun addChannelsToFavorites(ids: Set<Long>) = addChannelsToGroup(group(FAVORITES)!!, ids)

    fun updateGroup(group: ChannelGroup): ChannelGroup {
        // An id that is not in the list leaves the list unchanged, yet the group is still
        // returned.
        groups.update { list -> list.map { if (it.id == group.id) group else it } }
        return group
    }

    companion object {
        const val FAVORITES = 0L
    }
}
