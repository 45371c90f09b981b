/*
 * Matches channel grid items by channel id and treats every match as unchanged.
 */
package com.solsanor.iptv.utils

import androidx.recyclerview.widget.DiffUtil
import livetv.ChannelItem

/** While the grid has focus, items with the same channel are kept as they are, so focus stays. */
val focusedDiff = object : DiffUtil.ItemCallback<ChannelItem>() {
    override fun areItemsTheSame(oldItem: ChannelItem, newItem: ChannelItem) = oldItem.channel.id == newItem.channel.id

    // Name or URL changes under the same id are therefore never rebound.
    override fun areContentsTheSame(oldItem: ChannelItem, newItem: ChannelItem) = areItemsTheSame(oldItem, newItem)
}
