/*
 * Adds the given channel ids to a group, then asks the live TV screen's shared view model to
 * refresh its groups. The group's type selects the resolver call. Once that call returns, the
 * loading flag is cleared. The view model is then looked up on the navigation back stack. Any
 * error in the lookup or refresh step is swallowed, so it never leaves invoke.
 */
package app.livetv.coroutines

import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import com.solsanor.iptv.scenes.live_tv.fragments.GroupDetailsFragment
import groups.ChannelGroup
import groups.GroupType
import logging.Logger
import navigation.Destination
import navigation.MyNavPath

class AddToGroupAction(
    private val group: ChannelGroup,
    private val fragment: GroupDetailsFragment,
    private val ids: Set<Long>,
) {
    suspend operator fun invoke() {

        // GroupOfChannels is matched by type; the special groups are matched as single values. Any
        // other type adds nothing but still clears loading and refreshes.
        when(group.type) {
            is GroupType.GroupOfChannels -> {
                fragment.channelResolver.addChannelsToGroup(
                    group, ids
                )
            }
            GroupType.SpecialGroup.Favorites -> {
                fragment.channelResolver.addChannelsToFavorites(
                    ids
                )
            }
            GroupType.SpecialGroup.RecentlyAdded -> TODO("fixme")
            GroupType.SpecialGroup.RecentlyWatched -> TODO("fixme")
            else -> {}
        }
        // Clearing loading before the refresh means a failed lookup cannot leave the spinner
        // showing.
        fragment.setLoading(false)
        try {
            val navController = fragment.findNavController()
            // checks that the live TV screen is on the back stack
            try {
                // The returned entry is discarded; this call only logs when the route is missing.
                navController.getBackStackEntry(
                    (Destination.LiveTv::class.annotations.firstOrNull() as MyNavPath).path
                )
            } catch (e: Throwable) {
                Logger.error(message = "A try catch failed ", throwable = e)
            }
            val route = (Destination.LiveTv::class.annotations.firstOrNull() as MyNavPath).path
            val backStackEntry by lazy { fragment.findNavController().getBackStackEntry(route) }
            // Scoping to the back stack entry's store yields the live TV screen's instance, not
            // one owned by this fragment.
            val vm: LiveTvViewModel by fragment.createViewModelLazy(
                LiveTvViewModel::class,
                { backStackEntry.viewModelStore },
                { backStackEntry.defaultViewModelCreationExtras },
                { backStackEntry.defaultViewModelProviderFactory },
            )
            // Reading vm here runs the lazy entry lookup first, so a missing route throws here.
            vm.refreshGroups()
        } catch (e: Throwable) {
            // failures are ignored
        }
    }
}
