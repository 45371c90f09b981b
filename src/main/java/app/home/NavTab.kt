package app.home

/**
 * Entry order drives plus and minus; for example Home + 1 lands on Movies, Movies - 1 on Home.
 */
enum class NavTab {

    PreSettings,

    Account,

    Search,

    Home,

    LiveTv,

    Catchup,

    Movies,

    TvShows,

    Settings;

    // Clamped at the last tab; Account and LiveTv are stepped over
    operator fun plus(size: Int) = NavTab.values()[(ordinal + size).coerceAtMost(NavTab.values().lastIndex)].let {
        if (it == Account) Search
        else if (it == LiveTv) Movies
        else it
    }

    // Clamped at the first tab; Account and Catchup are stepped over
    operator fun minus(size: Int) = NavTab.values()[(ordinal - size).coerceAtLeast(0)].let {
        if (it == Account) PreSettings
        else if (it == Catchup) Home
        else it
    }
}
