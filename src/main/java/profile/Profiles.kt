/*
 * Keeps profiles in one state flow. Both readers return the current snapshot, and assigning
 * profiles notifies observers.
 */
package profile

import kotlinx.coroutines.flow.MutableStateFlow

/** A playlist: its M3U file is read from url (file: or http:). */
data class Profile(val uuid: String, val name: String, val url: String)

/** The one store of profiles. */
class ProfileResolver {
    val profiles = MutableStateFlow(listOf<Profile>())

    fun resolve() = profiles.value

    fun getPlaylists() = profiles.value
}
