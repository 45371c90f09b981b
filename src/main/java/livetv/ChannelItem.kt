/*
 * A grid item wrapping one channel, and the live player's two pages.
 */
package livetv

import fr.nextv.domain.entities.Channel

data class ChannelItem(val channel: Channel)

enum class PlayerPage { Grid, Details }
