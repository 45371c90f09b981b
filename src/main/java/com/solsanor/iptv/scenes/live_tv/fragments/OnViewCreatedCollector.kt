package com.solsanor.iptv.scenes.live_tv.fragments

import d7.ChannelItem

/**
 * Channel item handler set up in onViewCreated; it does nothing with the item.
 */
internal suspend fun onViewCreatedCollector(item: ChannelItem) {
}
