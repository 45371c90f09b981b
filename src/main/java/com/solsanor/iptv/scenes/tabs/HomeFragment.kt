/*
 * A home screen that makes sure a playlist exists, shows a progress view while the initial data
 * loads, and switches tab screens on the left and right D-pad keys.
 */
package com.solsanor.iptv.scenes.tabs

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.home.NavTab
import app.home.ReplaceFragmentAction
import app.home.SelectOrCreatePlaylist
import app.state.StateUtils
import com.solsanor.iptv.scenes.search.SearchFragment
import com.solsanor.iptv.scenes.settings.RootSettingsFragment
import com.solsanor.vod.R
import dependencies.injection
import kotlinx.coroutines.launch
import org.kodein.di.instance
import profile.ProfileResolver

class HomeFragment : Fragment(R.layout.fragment_home), View.OnKeyListener {
    val playlistRepository: ProfileResolver by injection.di.instance()
    private val stateUtils: StateUtils by injection.di.instance()
    private var tab = NavTab.Home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val progress = view.findViewById<View>(R.id.progress)
        // The playlist picker runs in a child coroutine, so the loading flag is collected at the
        // same time.
        viewLifecycleOwner.lifecycleScope.launch {
            // With no playlist loaded, one is picked or created first.
            if (stateUtils.state.value == null) launch { SelectOrCreatePlaylist(this@HomeFragment)(this) }
            stateUtils.isLoadingInitialData().collect { progress.isVisible = it }
        }
    }

    /** D-pad right and left step the tab and show its screen. */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        val step = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT -> 1
            KeyEvent.KEYCODE_DPAD_LEFT -> -1
            else -> return false
        }
        // A held key repeats ACTION_DOWN and steps once per repeat; ACTION_UP is consumed without
        // stepping.
        if (event.action == KeyEvent.ACTION_DOWN) {
            tab = if (step > 0) tab + 1 else tab - 1
            // Search and Settings have their own screens; every other tab shows an empty Fragment.
            val screen = when (tab) {
                NavTab.Search -> SearchFragment::class
                NavTab.Settings -> RootSettingsFragment::class
                else -> Fragment::class
            }
            lifecycleScope.launch { ReplaceFragmentAction(this@HomeFragment, screen)() }
        }
        // Right and left are always consumed; other keys returned false above, so the view handles
        // them.
        return true
    }
}
