/*
 * A dialog that reads a group id and a channel id from its arguments, fills the name field with
 * the group's name and wires three buttons to suspend actions. Each tap launches its action in the
 * fragment's lifecycle scope, so taps are not queued and can overlap. The actions receive this
 * fragment, so they can call setLoading.
 */
package com.solsanor.iptv.scenes.live_tv.fragments

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.livetv.coroutines.AddToGroupAction
import app.livetv.coroutines.EditGroupAction
import app.livetv.coroutines.PlayChannelAction
import com.solsanor.vod.R
import dependencies.injection
import groups.ChannelGroup
import groups.ChannelResolver
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import livetv.ChannelItem
import org.kodein.di.direct
import org.kodein.di.instance
import repository.Sources

/** A group and one of its channels: add the channel to the group, rename the group, play the channel. */
class GroupDetailsFragment : DialogFragment(R.layout.fragment_group_details) {
    /**
     * The Lazy object is kept next to the delegate built from it; both give the same
     * ChannelResolver, fetched from the container on first use.
     */
    val channelResolverLazy = lazy { injection.di.direct.instance<ChannelResolver>() }
    val channelResolver by channelResolverLazy
    val groupState = MutableStateFlow<ChannelGroup?>(null)
    private val sources: Sources by injection.di.instance()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = requireArguments()
        // A missing argument reads as 0 from the Bundle.
        groupState.value = channelResolver.group(arguments.getLong("groupId"))
        val channel = sources.channel(arguments.getLong("channelId"))
        val name = view.findViewById<EditText>(R.id.name)
        name.setText(groupState.value?.name)
        fun onClick(id: Int, action: suspend () -> Unit) =
            view.findViewById<View>(id).setOnClickListener { lifecycleScope.launch { action() } }
        // Does nothing while no group was found; an unknown channel adds an empty set.
        onClick(R.id.add) {
            groupState.value?.let { group ->
                setLoading(true)
                AddToGroupAction(group, this, setOfNotNull(channel?.id))()
            }
        }
        // The name is read at tap time, so edits made after the dialog opened are used.
        onClick(R.id.rename) { EditGroupAction(this, name.text.toString())() }
        // Does nothing when the channel id matched no channel.
        onClick(R.id.play) { channel?.let { PlayChannelAction(this, ChannelItem(it))() } }
    }

    /**
     * Does nothing once the view is gone.
     */
    fun setLoading(loading: Boolean) {
        view?.findViewById<View>(R.id.progress)?.isVisible = loading
    }
}
