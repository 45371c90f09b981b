package media

import model.Vod
import repository.Named

/** A film or a series. */
data class MediaItem(val id: Long, override val name: String, val url: String, val type: Vod.Type) : Named
