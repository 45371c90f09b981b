/*
 * A settings list built as a RecyclerView of title-and-label rows. The rows are rebuilt whenever
 * the cloud account, the cloud status, the profiles or the refresh counter emits. Each new list
 * goes through transformLatest, which drops work for a stale list when a newer one arrives. Each
 * row's click lambda runs its own action, such as the exit mode chooser, which saves the choice
 * and then updates its label.
 */
package com.solsanor.iptv.scenes.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.CloudHolder
import com.solsanor.vod.R
import common.Selection
import core.AppSettings
import dependencies.injection
import dialog.DialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import org.kodein.di.instance
import profile.ProfileResolver

class SettingsItem(val title: String, val label: String?, val click: () -> Unit) {
    fun interface LabelFormatter<T> {
        fun format(selection: T): String
    }
}

class RootSettingsFragment : Fragment() {
    val settings: AppSettings by injection.di.instance()
    private val cloud: CloudHolder by injection.di.instance()
    private val profiles: ProfileResolver by injection.di.instance()
    /**
     * Only refresh changes it; its value is never read, only its emission matters.
     */
    private val refreshes = MutableStateFlow(0)

    val adapter = object : ListAdapter<SettingsItem, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<SettingsItem>() {
        // Rows are matched by title and rebound only when the label changes, so a row whose click
        // alone changed keeps its old lambda.
        override fun areItemsTheSame(oldItem: SettingsItem, newItem: SettingsItem) = oldItem.title == newItem.title

        override fun areContentsTheSame(oldItem: SettingsItem, newItem: SettingsItem) = oldItem.label == newItem.label
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            (holder.itemView as TextView).text = "${item.title}\n${item.label.orEmpty()}"
            holder.itemView.setOnClickListener { item.click() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }

    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // combine waits until every flow has emitted once. The profiles value is ignored and only
        // triggers a rebuild. The sign-out label is the status when it is non-null, else the
        // account.
        val items = combine(
            cloud.account.onStart(AccountCollector()),
            cloud.status.onStart(StatusCollector()),
            profiles.profiles.onStart(ProfilesObserver()),
            refreshes,
        ) { account, status, _, _ ->
            listOf(
                SettingsItem(getString(R.string.exit_mode), DisabledLabelFormatter(this).format(Selection(settings.selectedValue))) { chooseExitMode() },
                SettingsItem(getString(R.string.sign_out), status ?: account, SignOutDialog(this)),
            )
        }.transformLatest(RestartableJobsFlatMap())
        viewLifecycleOwner.lifecycleScope.launch { RestartableJobsLauncher(items, this@RootSettingsFragment)(this) }
    }

    /** Rebuilds the items from what is stored. */
    fun refresh() {
        // Each increment is a new value, so the StateFlow always emits and the rows rebuild.
        refreshes.value++
    }

    private fun chooseExitMode() {
        val modes = AppSettings.ExitMode.values()
        // The dialog lists the modes in enum order, so which indexes straight into modes.
        DialogBuilder(requireContext(), 0).setItems(modes.map { it.name }.toTypedArray()) { _, which ->
            lifecycleScope.launch {
                // Launched in the fragment's lifecycle scope, not the view's; saving finishes
                // before the label updates.
                ExitModeSaver(this@RootSettingsFragment)(modes[which])
                ExitModeLabelUpdater(this@RootSettingsFragment)(Selection(modes[which].name))
            }
        }.show()
    }
}
