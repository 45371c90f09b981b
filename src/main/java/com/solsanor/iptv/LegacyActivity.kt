/*
 * Hosts the app's navigation in an activity. A navigation graph is built in code from route
 * classes that carry a MyNavPath annotation, and the screen helper registers each one as a
 * fragment or dialog destination with typed arguments. Intents arriving through onNewIntent are
 * parsed by getStartRoute into a VodDetails route and then navigated to. Key events go first to
 * the nav host's first child fragment that implements View.OnKeyListener, and repeats of
 * pendingKeyCode are swallowed until onPause clears it. Creation also records the display mode,
 * ties application.onResumed to the RESUMED state and runs an update check, while the memory
 * callbacks clear Glide's caches.
 */
package com.solsanor.iptv

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.createGraph
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.DialogFragmentNavigatorDestinationBuilder
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorDestinationBuilder
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solsanor.iptv.utils.AppUpdater
import com.solsanor.iptv.utils.withMain
import com.solsanor.vod.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import core.AppConfig
import core.Log
import core.ProfileManager
import dependencies.injection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Vod
import navigation.MyNavigator
import navigation.Route
import org.kodein.di.instance
import playback.RefreshRateManager
import profile.ProfileResolver
import screens.Screen
import kotlin.reflect.KClass

class LegacyActivity : AppCompatActivity(R.layout.activity_legacy) {

    /**
     * The fragment is looked up again on every access, and the cast throws if nav_host holds
     * something other than a NavHostFragment.
     */
    val navHostFragment: NavHostFragment
        get() = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment

    /**
     * The only use here is in onDestroy, where the pool is cleared.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    private var coroutineJob: Job? = null


    /**
     * Any failure inside runCatching yields null: a missing data Uri, no profile matching
     * profileUUID, an unknown type, or a missing or non-numeric id. For example,
     * type=movie&movieId=42 with a known profile gives VodDetails(Movies, 42, true).
     */
    suspend fun getStartRoute(intent: Intent?): Route? = runCatching {
        val data: Uri = intent?.data ?: throw Exception("null data")
        val profileResolver: ProfileResolver by injection.di.instance()
        // Clearing data on the passed intent means a second call with the same Intent object fails
        // at the line above and returns null.
        intent.data = null
        val profileId: String? = data.getQueryParameter("profileUUID")
        val profiles = profileResolver.resolve()
        val profile = profiles.find { item -> item.uuid == profileId }

        // checkNotNull throws when no resolved profile has the given uuid, so the link is
        // rejected.
        withMain {
            checkNotNull(profile)
        }


        // The same type parameter picks both the Vod.Type and the query key that holds the id, so
        // the two when blocks must agree.
        val vodType = when (data.getQueryParameter("type")) {
            "movie" -> Vod.Type.Movies
            "series" -> Vod.Type.Series
            else -> error("Invalid data")
        }
        // The !! throws on a missing id and toLong throws on a non-numeric one, and runCatching
        // turns both into null.
        val vodId = when (data.getQueryParameter("type")) {
            "movie" -> data.getQueryParameter("movieId")!!.toLong()
            "series" -> data.getQueryParameter("episodeId")!!.toLong()
            else -> error("Invalid data")
        }
        // The third argument fills the withPlayback argument declared for this destination in the
        // graph.
        Route.VodDetails(vodType, vodId, true)
    }.getOrNull()

    /**
     * While this holds a key code, further presses of that key and its release are consumed
     * instead of dispatched. onPause resets it.
     */
    private var pendingKeyCode: Int? = null

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        val keyCode = event.keyCode

        var isHandled = false

        // Events of the pending key code are consumed here instead of being dispatched
        val pending = pendingKeyCode
        // A press of the pending key is swallowed. Any other event clears the field, but the local
        // copy still covers the check below.
        pending?.let {

            if (keyCode == it && event.action == KeyEvent.ACTION_DOWN) {
                return true
            } else {
                pendingKeyCode = null
            }
        }


        // Trace with pending = 23 and an ACTION_UP of key 23: the block above clears the field,
        // and this branch still returns true, so the release is consumed exactly once.
        if (pending != null && event.keyCode == pending && event.action == KeyEvent.ACTION_UP) {
            return true
        } else {
            // Only the first fragment that implements OnKeyListener is asked, and it receives a
            // null view.
            val listeners =
                navHostFragment
                    .childFragmentManager
                    .fragments
                    .filterIsInstance<View.OnKeyListener>()
            listeners.firstOrNull()
                ?.onKey(null, event.keyCode, event)?.let {
                    isHandled = it
                }
        }

        // The activity's default dispatch runs when there is no listener or the listener returned
        // false.
        return isHandled || super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        val application = application as NexTvApplication

        // The original mode id is recorded only once per process (it stays non-null afterwards)
        // and only on API 23+, where Display.getMode exists. This runs before super.onCreate.
        if (RefreshRateManager.originalModeId == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val displays =
                DisplayManagerCompat.getInstance(this).displays

            RefreshRateManager.originalModeId = displays.firstOrNull()
                ?.let { it.mode?.modeId }
        }

        // The layout given to the constructor is inflated here, so nav_host can only be looked up
        // after this call.
        super.onCreate(savedInstanceState)

        val navHost: NavHostFragment =
            ActivityCompat.requireViewById<FragmentContainerView>(this, R.id.nav_host)
                .getFragment()

        val navController: NavController = navHost.navController
        // The start path comes from Home's first annotation. The cast throws if that annotation
        // isn't MyNavPath.
        val startDestination: String =
            (Route.Home::class.annotations.first() as MyNavigator.MyNavPath).path

        // Each destination's arguments must use the names and types that the matching route
        // supplies when navigating. The null means the start destination receives no default
        // arguments.
        navController.setGraph(
            navController.createGraph(startDestination) {
                screen<Route.Home>()
                screen<Screen.CreatePlaylist>()
                screen<Screen.SelectPlaylist>()
                screen<Route.Settings>()
                screen<Route.ChannelOptions>(
                    "channelId" to { type = NavType.LongType }
                )
                screen<Route.Search>()
                screen<Route.Favorites>()
                screen<Route.LiveTv>()
                screen<Route.MovieLibrary>()
                screen<Route.SeriesLibrary>()
                screen<Route.Account>()
                screen<Route.About>()
                screen<Route.Recordings>()
                screen<Route.Guide>()
                screen<Route.Playlists>()
                screen<Route.Message>(
                    "title" to { type = NavType.StringType }
                )
                screen<Route.GroupChannels>(
                    "channelId" to { type = NavType.LongType },
                    "groupId" to { type = NavType.LongType }
                )
                screen<Route.LivePlayer>(
                    "resumeLatestChannel" to { type = NavType.BoolType },
                    "channelId" to { type = NavType.LongType },
                    "categoryId" to { type = NavType.LongType },
                    "profileId" to { type = NavType.LongType }
                )
                screen<Route.VodDetails>(
                    "type" to { type = NavType.EnumType(Vod.Type::class.java) },
                    "vodId" to { type = NavType.LongType },
                    "withPlayback" to { type = NavType.BoolType }
                )
                screen<Route.ActorDetails>(
                    "actorId" to { type = NavType.LongType }
                )
                screen<Route.ProfileSelection>(
                    "type" to { type = NavType.StringType },
                    "profileUUID" to { type = NavType.StringType },
                    "dialog" to { type = NavType.BoolType }
                )
                screen<Route.ChannelInfo>(
                    "channelId" to { type = NavType.LongType }
                )
                screen<Route.GroupContent>(
                    "groupId" to { type = NavType.LongType },
                    "type" to { type = NavType.EnumType(Vod.Type::class.java) }
                )
                screen<Route.ChannelGuide>(
                    "channelId" to { type = NavType.LongType }
                )
                screen<Route.VodPlayer>(
                    "vodId" to { type = NavType.LongType },
                    "type" to { type = NavType.EnumType(Vod.Type::class.java) }
                )
                screen<Route.EpisodePlayer>(
                    "episodeId" to { type = NavType.LongType }
                )
                screen<Route.VodTrailer>(
                    "vodId" to { type = NavType.LongType },
                    "type" to { type = NavType.EnumType(Vod.Type::class.java) }
                )
                screen<Route.Catchup>(
                    "channelId" to { type = NavType.LongType }
                )
                screen<Route.GroupSettings>(
                    "groupId" to { type = NavType.LongType }
                )
            },
            null
        )


        // application.onResumed runs each time the activity reaches RESUMED. The inner block is
        // cancelled whenever the activity drops below that state.
        lifecycleScope.launch {

            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                application.onResumed(this@LegacyActivity)
            }
        }

        lifecycleScope.launch(Dispatchers.Main) {

            val updater: AppUpdater by injection.di.instance()
            val appConfig: AppConfig by injection.di.instance()

            // The check runs on the IO dispatcher. A null result skips the dialog entirely.
            val online = withContext(Dispatchers.IO) { updater.check() }

            if (online != null) {

                val version = appConfig.version

                // A dialog is shown only when the online version is strictly greater than the
                // installed one.
                if (online.version > version) {
                    MaterialAlertDialogBuilder(this@LegacyActivity, R.style.MaterialAlertDialog_Material3).apply {
                        setTitle(R.string.an_update_is_available)
                        setMessage(
                            online.changelog?.let {
                                "Changelog:\n$it"
                            } ?: getString(R.string.update_message)
                        )
                        // Both buttons only dismiss the dialog, and because it isn't cancelable
                        // they are the only way to close it.
                        setPositiveButton(R.string.ok) { _, _ -> }
                        setNegativeButton(R.string.later) { _, _ -> }
                        setCancelable(false)
                    }.apply {
                        setOnCancelListener { }
                    }.create().apply {
                        setOnShowListener { }
                        show()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pool is cleared after the activity is destroyed.
        recycledViewPool.clear()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // This drops Glide's in-memory caches under memory pressure.
        Glide.get(this).clearMemory()
        Log.i("onLowMemory")

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Navigation happens only when the intent parses into a route. Otherwise the intent is
        // ignored.
        lifecycleScope.launch {
            getStartRoute(intent)?.let { route ->
                withMain {
                    MyNavigator.navigate(this@LegacyActivity, route)
                }
            }
        }

    }

    override fun onPause() {
        // A key held before pausing must not keep its events swallowed after the activity returns.
        pendingKeyCode = null
        val manager: ProfileManager by injection.di.instance()
        // The profile manager is paused before super.onPause, and onResume below resumes it before
        // super.onResume.
        manager.pause()
        super.onPause()
    }

    override fun onResume() {
        val manager: ProfileManager by injection.di.instance()
        manager.resume()
        super.onResume()
    }


    // Adds the destination described by the route's MyNavPath annotation
    private inline fun <reified T : Route> NavGraphBuilder.screen(
        vararg arguments: Pair<String, NavArgumentBuilder.() -> Unit>
    ) {
        // A route class without MyNavPath makes this cast throw, which aborts building the graph
        // in onCreate.
        val navPath = T::class.java.getAnnotation(MyNavigator.MyNavPath::class.java) as MyNavigator.MyNavPath
        // The dialog flag chooses the navigator. A dialog route's fragment class must extend
        // DialogFragment, otherwise the unchecked cast fails later.
        val builder = if (navPath.dialog) {
            @Suppress("UNCHECKED_CAST")
            DialogFragmentNavigatorDestinationBuilder(
                provider.getNavigator(DialogFragmentNavigator::class.java),
                navPath.path,
                navPath.fragment as KClass<out DialogFragment>
            )
        } else {
            FragmentNavigatorDestinationBuilder(
                provider.getNavigator(FragmentNavigator::class.java),
                navPath.path,
                navPath.fragment
            )
        }
        // mapOf keeps the last entry for a duplicated argument name.
        for ((name, argumentBuilder) in mapOf(*arguments)) {
            builder.argument(name, argumentBuilder)
        }
        destination(builder)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        Glide.get(this).clearMemory()
        // The caches are cleared on every trim level before Glide gets the level for its own
        // trimming.
        Glide.get(this).onTrimMemory(level)
        Log.i("TRIM MEMORY LEVEL $level")
    }

}
