package d7

data class StreamUrls(val id: Long, val name: String, val url: String)
