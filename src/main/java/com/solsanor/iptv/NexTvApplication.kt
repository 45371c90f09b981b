/*
 * Builds the dependency container when the process starts, then keeps background loading in step
 * with the current playlist. Every binding is a singleton created on first request and stored in
 * the global injection.di. The screens read it through property delegates, so the container must
 * exist before any of them is touched. After building it, the application watches the playlist
 * state and schedules an initial-load task for each non-null state.
 */
package com.solsanor.iptv

import android.app.Activity
import android.app.Application
import androidx.core.content.pm.PackageInfoCompat
import app.state.StateUtils
import app.state.StateUtilsImpl
import app.state.UtilsService
import cloud.CloudHolder
import com.solsanor.iptv.utils.AppUpdater
import com.solsanor.iptv.utils.work.AndroidWorkManager
import core.AppConfig
import core.AppSettings
import core.Log
import core.WorkManager
import dependencies.injection
import engine.SearchEngine
import groups.ChannelResolver
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance
import playback.PlaybackHistoryDao
import profile.ProfileResolver
import repository.Sources
import work.BackgroundWork

class NexTvApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // AppConfig and AppSettings share this one private preferences file.
        val prefs = getSharedPreferences("settings", MODE_PRIVATE)
        // PackageInfoCompat gives the full long version code on every API level.
        val version = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
        injection.di = DI {
            bindSingleton { ProfileResolver() }
            bindSingleton { Sources() }
            bindSingleton { ChannelResolver() }
            bindSingleton { SearchEngine() }
            bindSingleton { PlaybackHistoryDao() }
            bindSingleton { UtilsService() }
            bindSingleton { CloudHolder() }
            bindSingleton { AppConfig(prefs, version) }
            bindSingleton { AppUpdater(instance()) }
            bindSingleton { AppSettings(prefs) }
            bindSingleton<StateUtils> { StateUtilsImpl() }
            bindSingleton { AndroidWorkManager(instance(), instance(), instance()) }
            // BackgroundWork and WorkManager both return this same instance, so work scheduled
            // through either interface reaches one object.
            bindSingleton<BackgroundWork> { instance<AndroidWorkManager>() }
            bindSingleton<WorkManager> { instance<AndroidWorkManager>() }
        }
        val stateUtils: StateUtils by injection.di.instance()
        // Both delegates resolve on first use inside the collector, after the container exists.
        // The collector runs in a MainScope that is never cancelled. A StateFlow skips a state
        // equal to the last one, so setting the same state again schedules nothing.
        val work: BackgroundWork by injection.di.instance()
        // Loading a playlist is setting its state: each new state is loaded.
        MainScope().launch { stateUtils.state.filterNotNull().collect { work.schedule(BackgroundWork.Task.InitialLoad(it)) } }
    }

    /**
     * Writes the activity's simple class name to the log.
     */
    fun onResumed(activity: Activity) = Log.i("Resumed ${activity.javaClass.simpleName}")
}
