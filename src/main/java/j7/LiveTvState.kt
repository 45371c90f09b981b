package j7

object LiveTvState {
    enum class Panel { Channels, Actions, StreamData }
}
