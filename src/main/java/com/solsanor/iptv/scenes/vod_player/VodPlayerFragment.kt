/*
 * Plays a movie or series item chosen by its arguments and shows the player's state. It finds the
 * item and builds a VodPlayer route with the current profile's uuid. It resumes playback only on
 * first creation, then collects elapsed time and player state under the view lifecycle.
 */
package com.solsanor.iptv.scenes.vod_player

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.state.StateUtils
import com.solsanor.vod.R
import databinding.VodPlayerBinding
import dependencies.injection
import fr.nextv.domain.entities.PlayerState
import kotlinx.coroutines.launch
import model.Vod
import navigation.Routes
import org.kodein.di.instance
import repository.Sources

class VodPlayerFragment : Fragment(R.layout.vod_player) {
    var binding: VodPlayerBinding? = null
    val viewModel: VodPlayerViewModel by viewModels()
    private val sources: Sources by injection.di.instance()
    private val stateUtils: StateUtils by injection.di.instance()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = VodPlayerBinding(view)
        val arguments = requireArguments()
        // Any type other than Movies reads from the series store.
        val store = if (arguments.getSerializable("type") == Vod.Type.Movies) sources.vods else sources.series
        // first throws NoSuchElementException when no item has the given id.
        val item = store.items.value.first { it.id == arguments.getLong("vodId") }
        val route = Routes.VodPlayer(stateUtils.state.value?.profile?.uuid, item, false)
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs before either collector starts; skipped after recreation, where the view model
            // survives.
            if (savedInstanceState == null) ResumePlaybackJob(this@VodPlayerFragment, route, false).run()
            launch { ElapsedTimeCollector(this@VodPlayerFragment, viewModel).collect() }
            PlayerStateCollector(this@VodPlayerFragment, viewModel).collect()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}

/** Shows the player's state, with the progress view while it loads. */
fun updatePlayerState(fragment: VodPlayerFragment, state: PlayerState) {
    val binding = fragment.binding ?: return
    binding.stateText.text = state.name
    // The progress view shows only in the Loading state.
    binding.progress.isVisible = state == PlayerState.Loading
}
