package com.solsanor.iptv.scenes.live_tv.fragments

import livetv.ChannelItem

/**
 * Channel item handler set up in onViewCreated; it does nothing with the item.
 */
internal suspend fun onViewCreatedCollector(item: ChannelItem) {
}
