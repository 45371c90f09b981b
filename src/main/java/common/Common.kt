/*
 * Dialog and settings glue: a sign-out button handler and a collector that turns profile load
 * statuses into settings items.
 */
package common

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cloud.CloudHolder
import com.solsanor.iptv.scenes.settings.SettingsItem
import dependencies.injection
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.kodein.di.instance
import scheduler.WorkStatus
import work.BackgroundWork
import kotlin.jvm.internal.Ref

data class Selection<T>(val value: T)

/** OK signs out of the cloud account (the job is kept in ref), then closes the dialog; Cancel only closes it. */
class SignOutShowListener(
    private val ref: Ref.ObjectRef<Any?>,
    private val fragment: Fragment,
    private val cloudHolder: Lazy<CloudHolder>,
) : DialogInterface.OnShowListener {
    /**
     * Replacing the positive button's listener after show keeps the dialog open until signOut
     * returns. The job in ref can be cancelled, and lifecycleScope cancels it along with the
     * fragment.
     */
    override fun onShow(dialog: DialogInterface) {
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            ref.element = fragment.lifecycleScope.launch {
                cloudHolder.value.signOut()
                dialog.dismiss()
            }
        }
    }
}

/** Adds one item per profile to the list: its initial load, labelled with that work's state; a click runs it again. */
class ProfileItemsCollector(
    private val collector: FlowCollector<List<SettingsItem>>,
    private val list: List<*>,
) : FlowCollector<List<Pair<BackgroundWork.Task.InitialLoad, WorkStatus?>>> {
    /**
     * status is null until a profile's load is first scheduled, which leaves the label null. Only
     * the SettingsItem entries of list are kept, and they come ahead of the profile items.
     */
    override suspend fun emit(value: List<Pair<BackgroundWork.Task.InitialLoad, WorkStatus?>>) {
        // Resolved from the DI container, which must already be set.
        val work: BackgroundWork by injection.di.instance()
        collector.emit(list.filterIsInstance<SettingsItem>() + value.map { (task, status) ->
            SettingsItem(task.state.profile.name, status?.state?.name) { work.schedule(task) }
        })
    }
}
