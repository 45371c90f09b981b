/*
 * Declares the app's navigation routes as classes annotated with a path pattern and a fragment
 * class, and turns route instances into concrete paths. pathOf reads the annotation by reflection
 * and fills each {name} placeholder from the property of that name. A route's property names must
 * therefore match its placeholders. The navigate helpers hand the resulting string to a
 * NavController.
 */
package navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import com.solsanor.iptv.LegacyActivity
import com.solsanor.iptv.scenes.live_tv.fragments.GroupDetailsFragment
import com.solsanor.iptv.scenes.live_tv.fragments.LiveTvFragment
import com.solsanor.iptv.scenes.search.SearchFragment
import com.solsanor.iptv.scenes.settings.RootSettingsFragment
import com.solsanor.iptv.scenes.tabs.HomeFragment
import com.solsanor.iptv.scenes.vod_player.VodPlayerFragment
import media.MediaItem
import model.Vod
import kotlin.reflect.KClass
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties

/**
 * Lets other packages import the annotation under a short name.
 */
typealias MyNavPath = MyNavigator.MyNavPath

/**
 * Shared by Route.LivePlayer and Destination.LiveTv, so both resolve to the same graph node.
 */
const val LIVE_PLAYER_PATH = "live_player/{resumeLatestChannel}/{channelId}/{categoryId}/{profileId}"

/** The destinations of LegacyActivity's graph. */
interface Route {
    /**
     * Every nested route needs this annotation: pathOf throws on one without it, and the app tests
     * expect a graph node for each path.
     */
    @MyNavPath("home", HomeFragment::class) object Home : Route
    @MyNavPath("settings", RootSettingsFragment::class) object Settings : Route
    @MyNavPath("channel_options/{channelId}", Fragment::class) data class ChannelOptions(val channelId: Long) : Route
    @MyNavPath("search", SearchFragment::class) object Search : Route
    @MyNavPath("favorites", Fragment::class) object Favorites : Route
    @MyNavPath("live_tv", Fragment::class) object LiveTv : Route
    @MyNavPath("movies", Fragment::class) object MovieLibrary : Route
    @MyNavPath("series", Fragment::class) object SeriesLibrary : Route
    @MyNavPath("account", Fragment::class) object Account : Route
    @MyNavPath("about", Fragment::class) object About : Route
    @MyNavPath("recordings", Fragment::class) object Recordings : Route
    @MyNavPath("guide", Fragment::class) object Guide : Route
    @MyNavPath("playlists", Fragment::class) object Playlists : Route
    @MyNavPath("message/{title}", Fragment::class) data class Message(val title: String) : Route
    /**
     * The third argument marks the destination as a dialog; the tests find its fragment above the
     * live player as the last fragment.
     */
    @MyNavPath("group_channels/{channelId}/{groupId}", GroupDetailsFragment::class, true)
    data class GroupChannels(val channelId: Long, val groupId: Long) : Route
    @MyNavPath(LIVE_PLAYER_PATH, LiveTvFragment::class)
    data class LivePlayer(val resumeLatestChannel: Boolean, val channelId: Long, val categoryId: Long, val profileId: Long?) : Route
    @MyNavPath("vod_details/{type}/{vodId}/{withPlayback}", Fragment::class)
    data class VodDetails(val type: Vod.Type, val vodId: Long, val withPlayback: Boolean) : Route
    @MyNavPath("actor/{actorId}", Fragment::class) data class ActorDetails(val actorId: Long) : Route
    @MyNavPath("profile_selection/{type}/{profileUUID}/{dialog}", Fragment::class)
    data class ProfileSelection(val type: String, val profileUUID: String, val dialog: Boolean) : Route
    @MyNavPath("channel_info/{channelId}", Fragment::class) data class ChannelInfo(val channelId: Long) : Route
    @MyNavPath("group_content/{groupId}/{type}", Fragment::class) data class GroupContent(val groupId: Long, val type: Vod.Type) : Route
    @MyNavPath("channel_guide/{channelId}", Fragment::class) data class ChannelGuide(val channelId: Long) : Route
    @MyNavPath("vod_player/{vodId}/{type}", VodPlayerFragment::class) data class VodPlayer(val vodId: Long, val type: Vod.Type) : Route
    @MyNavPath("episode_player/{episodeId}", Fragment::class) data class EpisodePlayer(val episodeId: Long) : Route
    @MyNavPath("vod_trailer/{vodId}/{type}", Fragment::class) data class VodTrailer(val vodId: Long, val type: Vod.Type) : Route
    @MyNavPath("catchup/{channelId}", Fragment::class) data class Catchup(val channelId: Long) : Route
    @MyNavPath("group_settings/{groupId}", Fragment::class) data class GroupSettings(val groupId: Long) : Route
}

interface Destination {
    /** Route.LivePlayer's screen, opened from outside it. */
    @MyNavPath(LIVE_PLAYER_PATH, LiveTvFragment::class)
    data class LiveTv(val resumeLatestChannel: Boolean, val channelId: Long, val categoryId: Long, val profileId: Long?) : Destination
}

object Routes {
    data class VodPlayer(val mediaServerId: String?, val item: MediaItem, val ignoreProgress: Boolean)
}

object MyNavigator {
    /**
     * path holds the {name} placeholders, and fragment is the class shown for it.
     */
    annotation class MyNavPath(val path: String, val fragment: KClass<out Fragment>, val dialog: Boolean = false)

    /** The route's path with its argument values filled in; a null id is -1. */
    fun pathOf(route: Any) = route::class.memberProperties.fold(route::class.findAnnotation<MyNavPath>()!!.path) { path, argument ->
        path.replace("{${argument.name}}", "${argument.getter.call(route) ?: -1}")
    }

    /**
     * Uses the activity's nav host controller; the route must carry MyNavPath.
     */
    fun navigate(activity: LegacyActivity, route: Route) = activity.navHostFragment.navController.navigate(pathOf(route))
}

/**
 * Accepts any annotated class, such as Destination or Screen types, and passes the options builder
 * on.
 */
fun NavController.navigate(destination: Any, builder: NavOptionsBuilder.() -> Unit) = navigate(MyNavigator.pathOf(destination), builder)
