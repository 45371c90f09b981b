/*
 * Shows the channels as a four-column focusable grid inside LiveTvFragment and reports what the
 * user does with it. It takes the parent's view model and feeds lists through modelState into the
 * adapter. Item focus becomes a row number in focusedRow, and scroll moves become offsets in
 * scrollOffsets. Collectors for each of these run under the view lifecycle. A tap on a channel
 * opens its group through navigation.
 */
package com.solsanor.iptv.scenes.live_tv.top_frame.channels_grid

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solsanor.iptv.scenes.live_tv.fragments.LiveTvFragment
import com.solsanor.iptv.utils.focusedDiff
import com.solsanor.vod.R
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import livetv.ChannelItem
import navigation.Route
import navigation.navigate

private const val COLUMNS = 4

class ChannelsGridFragment : Fragment(R.layout.fragment_channels_grid) {
    class Binding(view: View) {
        val profiles: View = view.findViewById(R.id.profiles)
        val categories: View = view.findViewById(R.id.categories)
        val divider: View = view.findViewById(R.id.divider)
        val channelsGrid: RecyclerView = view.findViewById(R.id.channelsGrid)
    }

    var binding: Binding? = null
    /**
     * replay = 1 hands the latest list to a collector that subscribes after it was emitted.
     */
    val modelState = MutableSharedFlow<List<ChannelItem>>(replay = 1)
    /**
     * The spare buffer slot lets tryEmit from the scroll callback succeed without suspending; when
     * the slot is full, the offset is dropped.
     */
    val scrollOffsets = MutableSharedFlow<Float>(extraBufferCapacity = 1)
    /**
     * A StateFlow skips equal values, so moving focus within one row does not rerun the visibility
     * collectors.
     */
    private val focusedRow = MutableStateFlow(0)
    val adapter = ChannelsAdapter()

    val diffCallback = object : DiffUtil.ItemCallback<ChannelItem>() {
        override fun areItemsTheSame(oldItem: ChannelItem, newItem: ChannelItem) = focusedDiff.areItemsTheSame(oldItem, newItem)

        override fun areContentsTheSame(oldItem: ChannelItem, newItem: ChannelItem) = oldItem == newItem
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val grid = Binding(view).also { binding = it }.channelsGrid
        grid.layoutManager = GridLayoutManager(context, COLUMNS)
        grid.adapter = adapter
        grid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // computeVerticalScrollOffset is the grid's total vertical scroll in pixels, not
                // the change dy.
                scrollOffsets.tryEmit(recyclerView.computeVerticalScrollOffset().toFloat())
            }
        })
        // Throws ClassCastException unless this fragment is a child of LiveTvFragment.
        val model = (requireParentFragment() as LiveTvFragment).viewModel
        with(viewLifecycleOwner.lifecycleScope) {
            launch { ModelStateCollector(model) }
            launch { modelState.collect { ListUpdateCollector(it) } }
            launch {
                focusedRow.collect {
                    CategoriesVisibilityCollector(it)
                    LayoutVisibilityCollector(it)
                }
            }
            // Waits for the first layout so the view's real height is passed; the block runs once.
            view.doOnLayout { launch { ScrollStateCollector(it.height) } }
        }
    }

    /**
     * Truncates to whole pixels, so 12.7 gives a top margin of 12; does nothing after the view is
     * destroyed.
     */
    fun offsetUpdater(margin: Float) {
        binding?.channelsGrid?.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = margin.toInt() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    inner class ChannelsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items = listOf<ChannelItem>()

        /** Shows the new items, told apart from the old ones by diff. */
        fun submitList(newItems: List<ChannelItem>, diff: DiffUtil.ItemCallback<ChannelItem>) {
            val oldItems = items
            // The list is swapped before dispatching, because the notify calls rebind rows from
            // items.
            items = newItems
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = oldItems.size

                override fun getNewListSize() = newItems.size

                override fun areItemsTheSame(old: Int, new: Int) = diff.areItemsTheSame(oldItems[old], newItems[new])

                override fun areContentsTheSame(old: Int, new: Int) = diff.areContentsTheSame(oldItems[old], newItems[new])
            }).dispatchUpdatesTo(this)
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { isFocusable = true }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val channel = items[position].channel
            (holder.itemView as TextView).text = channel.name
            holder.itemView.setOnClickListener { findNavController().navigate(Route.GroupChannels(channel.id, channel.groupId)) {} }
            // The position is read when focus arrives, so it reflects later moves; with four
            // columns, position 9 is row 2.
            holder.itemView.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) focusedRow.value = holder.bindingAdapterPosition / COLUMNS
            }
        }
    }
}
