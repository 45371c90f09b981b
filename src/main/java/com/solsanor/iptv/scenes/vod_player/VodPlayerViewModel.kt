/*
 * Owns a MediaPlayer for one VOD item and keeps its state in playerState. load resets the player,
 * picks a start position from the argument or the stored history, and starts once prepared.
 * onCleared writes the stopped position back and releases the player.
 */
package com.solsanor.iptv.scenes.vod_player

import android.media.MediaPlayer
import androidx.lifecycle.ViewModel
import dependencies.injection
import fr.nextv.domain.entities.PlayerState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.datetime.Clock
import media.MediaItem
import org.kodein.di.instance
import playback.PlaybackHistoryDao
import playback.PlaybackHistoryEntry
import timing.TimeSpan

class VodPlayerViewModel : ViewModel() {
    private val history: PlaybackHistoryDao by injection.di.instance()
    private val player = MediaPlayer()
    private var item: MediaItem? = null
    val playerState = MutableStateFlow(PlayerState.Loading)
    val playback = Playback()

    inner class Playback {
        /** The player's position, every second. */
        val elapsed = flow {
            // A cold flow: each collector runs its own loop until it is cancelled.
            while (true) {
                emit(TimeSpan(player.currentPosition.toLong()))
                delay(1000)
            }
        }
    }

    init {
        player.setOnCompletionListener { playerState.value = PlayerState.Ended }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener { _, _, _ -> true.also { playerState.value = PlayerState.Error } }
    }

    /** Plays the item from startAt when given, else from 0 when fromStart, else from where it last stopped. */
    fun load(mediaServerId: String?, item: MediaItem, startAt: Long?, fromStart: Boolean) {
        this.item = item
        val stored = history.items[item.id to item.type]?.entry?.position ?: 0.0
        // History stores seconds and seekTo takes milliseconds, so a stored 12.5 starts at 12500.
        val position = startAt ?: if (fromStart) 0 else (stored * 1000).toLong()
        playerState.value = PlayerState.Loading
        player.reset()
        player.setDataSource(item.url)
        // Replaces the listener of an earlier load, so only the latest item seeks and starts.
        player.setOnPreparedListener {
            it.seekTo(position.toInt())
            it.start()
            playerState.value = PlayerState.Playing
        }
        player.prepareAsync()
    }

    /** Stores where playback stopped. */
    override fun onCleared() {
        item?.let {
            // Milliseconds become seconds, 12500 as 12.5, which is the unit load reads back.
            val entry = PlaybackHistoryEntry(-1, player.currentPosition / 1000.0, Clock.System.now(), it.url, null, null)
            history.putHistoryItem(it.id, entry, it.name, it.type)
        }
        player.release()
    }
}
