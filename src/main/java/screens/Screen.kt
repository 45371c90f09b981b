/*
 * Playlist screens added to the route set, with default options and a navigation helper.
 */
package screens

import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import app.navigation.NavigationController
import navigation.MyNavPath
import navigation.MyNavigator
import navigation.Route

/** The playlist screens that Home leads to. */
interface Screen : Route {
    @MyNavPath("create_playlist", Fragment::class) object CreatePlaylist : Screen
    @MyNavPath("select_playlist", Fragment::class) object SelectPlaylist : Screen
}

/**
 * Options built with nothing set.
 */
val DefaultNavOptions: NavOptions = NavOptions.Builder().build()

/**
 * Turns the screen into its path and navigates with those options.
 */
fun NavigationController.navigateTo(screen: Screen, options: NavOptions) = navigate(MyNavigator.pathOf(screen), options)
