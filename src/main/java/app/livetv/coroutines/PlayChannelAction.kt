/*
 * Starts playing a channel picked on the group details screen. On the main thread it finds the
 * view model scoped to the live TV back stack entry. It switches that view model's page to
 * Details, runs playChannel through onBackground and dismisses the fragment. If any of these steps
 * throws, the catch navigates to the LiveTv destination instead. That destination carries the
 * channel's id and group id.
 */
package app.livetv.coroutines

import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import com.solsanor.iptv.scenes.live_tv.fragments.GroupDetailsFragment
import com.solsanor.iptv.utils.onBackground
import com.solsanor.iptv.utils.onMain
import livetv.ChannelItem
import livetv.PlayerPage
import logging.Logger
import navigation.Destination
import navigation.MyNavPath
import navigation.navigate

class PlayChannelAction(
    private val fragment: GroupDetailsFragment,
    private val channel: ChannelItem,
) {

    suspend operator fun invoke() {
        onMain {
            try {
                val navController = fragment.findNavController()
                // checks that the live TV screen is on the back stack
                try {
                    // The entry found here is discarded; only a failed lookup has an effect, which
                    // is a log line.
                    navController.getBackStackEntry(
                        (Destination.LiveTv::class.annotations.firstOrNull() as MyNavPath).path
                    )
                } catch (e: Throwable) {
                    Logger.error(message = "A try catch failed ", throwable = e)
                }
                val route = (Destination.LiveTv::class.annotations.firstOrNull() as MyNavPath).path
                // The lookup is deferred until vm is first read.
                val backStackEntry by lazy { fragment.findNavController().getBackStackEntry(route) }
                val vm: LiveTvViewModel by fragment.createViewModelLazy(
                    LiveTvViewModel::class,
                    { backStackEntry.viewModelStore },
                    { backStackEntry.defaultViewModelCreationExtras },
                    { backStackEntry.defaultViewModelProviderFactory },
                )
                // As the first read of vm, this runs the entry lookup. If the live TV route is
                // missing, control jumps to the navigation fallback before the page changes.
                vm.currentPage.value = PlayerPage.Details
                onBackground {
                    // playChannel is handed to onBackground rather than run in the main-thread
                    // block.
                    vm.playChannel(channel)
                }
                // This is reached only when every earlier step succeeded; otherwise the fallback
                // navigation runs instead of the dismiss.
                fragment.dismiss()
            } catch (e: Throwable) {
                // opens the live TV screen directly when the shared view model can't be reached
                fragment.findNavController().navigate(
                    Destination.LiveTv(false, channel.channel.id, channel.channel.groupId, null)
                ) {}
            }
        }
    }


}
