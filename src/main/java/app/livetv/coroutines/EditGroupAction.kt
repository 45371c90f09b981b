/*
 * Renames the group shown by the fragment and then makes the live TV screen's view model reload
 * its groups. The rename runs inside onBackground. It reads groupState, saves a renamed copy
 * through the resolver, and writes the result back before the main-thread step starts. That step
 * finds the live TV back stack entry and calls reloadGroups on the view model scoped to it. Any
 * error there is ignored.
 */
package app.livetv.coroutines

import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import com.solsanor.iptv.scenes.live_tv.fragments.GroupDetailsFragment
import com.solsanor.iptv.utils.onBackground
import com.solsanor.iptv.utils.onMain
import groups.ChannelGroup
import logging.Logger
import navigation.Destination
import navigation.MyNavPath

class EditGroupAction(
    private val fragment: GroupDetailsFragment,
    private val name: String,
) {

    suspend operator fun invoke() {
        onBackground {
            val group = fragment.groupState.value
            // When groupState holds no ChannelGroup, for example null, nothing is saved and no
            // reload follows.
            if (group !is ChannelGroup)
                return@onBackground
            val resolver = fragment.channelResolverLazy.value

            // groupState takes the value that updateGroup returns, not the locally renamed copy.
            fragment.groupState.value = resolver.updateGroup(group.withName(name))
            // NavController and view model lookups must run on the main thread.
            onMain {
                try {
                    val navController = fragment.findNavController()
                    // checks that the live TV screen is on the back stack
                    try {
                        // Any result is dropped; a missing live TV route is only logged here.
                        navController.getBackStackEntry(
                            (Destination.LiveTv::class.annotations.firstOrNull() as MyNavPath).path
                        )
                    } catch (e: Throwable) {
                        Logger.error(message = "A try catch failed ", throwable = e)
                    }
                    val route = (Destination.LiveTv::class.annotations.firstOrNull() as MyNavPath).path
                    // The entry is resolved only when vm is first read, at the reloadGroups call.
                    val backStackEntry by lazy { fragment.findNavController().getBackStackEntry(route) }
                    // Being bound to the entry's ViewModelStore, this is the instance the live TV
                    // screen itself holds.
                    val vm: LiveTvViewModel by fragment.createViewModelLazy(
                        LiveTvViewModel::class,
                        { backStackEntry.viewModelStore },
                        { backStackEntry.defaultViewModelCreationExtras },
                        { backStackEntry.defaultViewModelProviderFactory },
                    )
                    vm.reloadGroups()
                } catch (e: Throwable) {
                    // failures are ignored
                }
            }
        }
    }

}
