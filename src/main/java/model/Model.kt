/*
 * The VOD kinds and the per-profile app state.
 */
package model

import profile.Profile

object Vod {
    enum class Type { Movies, Series }
}

/** The state of one loaded profile. */
data class AppState(val profile: Profile)
