/*
 * A named stream address, keyed by id.
 */
package livetv

data class StreamUrls(val id: Long, val name: String, val url: String)
