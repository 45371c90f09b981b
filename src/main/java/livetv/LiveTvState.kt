/*
 * Names the panels the live TV screen switches between.
 */
package livetv

object LiveTvState {
    enum class Panel { Channels, Actions, StreamData }
}
