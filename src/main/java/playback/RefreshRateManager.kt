/*
 * Holds the display mode id seen at startup; it is null until recorded.
 */
package playback

/** The display mode found when the app started. */
object RefreshRateManager {
    var originalModeId: Int? = null
}
