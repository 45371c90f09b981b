/*
 * Sends the user to playlist creation when the repository holds no playlists, and to playlist
 * selection otherwise, as a suspendable action run with the caller's coroutine scope.
 */
package app.home

import com.solsanor.iptv.scenes.tabs.HomeFragment
import com.solsanor.iptv.utils.runAction
import extensions.navController
import kotlinx.coroutines.CoroutineScope
import screens.DefaultNavOptions
import screens.Screen
import screens.navigateTo

internal class SelectOrCreatePlaylist(
    private val fragment: HomeFragment,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(scope) {
            val repository = fragment.playlistRepository
            // Any non-empty result, even a single playlist, leads to the selection screen.
            val directions = when {
                repository.getPlaylists().isEmpty() -> Screen.CreatePlaylist
                else -> Screen.SelectPlaylist
            }
            // The destination is fixed before runAction starts, so the repository is queried once
            // per call.
            runAction {
                val navController = fragment.navController()
                navController.navigateTo(directions, DefaultNavOptions)
            }
        }
    }
}
