/*
 * Schedules profile loads as coroutines and parses M3U playlists into the repositories. schedule
 * marks a task ENQUEUED at once, suspends while paused, then marks it RUNNING and finally
 * SUCCEEDED or FAILED. These states live in one map keyed by tag, which workInfos and
 * observeProfiles read. load fills the channel, film and series stores and rebuilds the playlist's
 * channel groups.
 */
package com.solsanor.iptv.utils.work

import core.WorkManager
import fr.nextv.domain.entities.Channel
import groups.ChannelGroup
import groups.ChannelResolver
import groups.GroupType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.Logger
import media.MediaItem
import model.AppState
import model.Vod
import profile.Profile
import profile.ProfileResolver
import repository.Sources
import scheduler.WorkStatus
import work.BackgroundWork
import work.BackgroundWork.Task
import java.net.URL

/**
 * Captures the group-title attribute value, without its quotes.
 */
private val GROUP_TITLE = Regex("group-title=\"([^\"]*)\"")

/** Runs the background tasks on coroutines, reporting each one's status under its tag. */
class AndroidWorkManager(
    private val profiles: ProfileResolver,
    private val sources: Sources,
    private val channels: ChannelResolver,
) : WorkManager, BackgroundWork {
    // SupervisorJob keeps one task's failure from cancelling the others, and IO suits the blocking
    // URL read.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Holds the latest status per tag; rescheduling a tag overwrites its entry.
    private val statuses = MutableStateFlow(mapOf<String, WorkStatus>())
    private val paused = MutableStateFlow(false)

    fun workInfos() = statuses.map { it.values.toList() }

    /** Each profile's initial load, with the status of its last run. */
    fun observeProfiles() = combine(profiles.profiles, statuses) { list, status ->
        list.map { Task.InitialLoad(AppState(it)).let { task -> task to status[Task.tagOf(task)] } }
    }

    override fun schedule(task: Task) {
        val tag = Task.tagOf(task)
        // Each report writes a new map, replacing only this tag's entry.
        fun report(state: WorkStatus.State) = statuses.update { it + (tag to WorkStatus(state, setOf(tag))) }
        report(WorkStatus.State.ENQUEUED)
        scope.launch {
            // Suspends until paused is false; a task that is already running is not stopped by
            // pause.
            paused.first { !it }
            report(WorkStatus.State.RUNNING)
            // Exceptions from reading or parsing become a FAILED status instead of escaping the
            // scope.
            val result = runCatching { if (task is Task.InitialLoad) load(task.state.profile) }
            result.exceptionOrNull()?.let { Logger.error("$tag failed", it) }
            report(if (result.isSuccess) WorkStatus.State.SUCCEEDED else WorkStatus.State.FAILED)
        }
    }

    override fun pause() {
        paused.value = true
    }

    override fun resume() {
        paused.value = false
    }

    /** Reads the M3U playlist: /movie/ and /series/ entries are films and series, the others channels by group-title. */
    private fun load(profile: Profile) {
        val groupIds = linkedMapOf<String, Long>()
        // Each match spans the #EXTINF line and the next non-space token, its URL; the attributes
        // run up to the line's last comma.
        val entries = Regex("#EXTINF:(.*),(.*)\\s+(\\S+)").findAll(URL(profile.url).readText()).toList()
        val items = entries.mapIndexed { index, match ->
            val (attributes, title, url) = match.destructured
            val name = title.trim()
            val id = url.substringAfterLast('/').substringBefore('.').toLongOrNull() ?: (index + 1L)
            when {
                "/movie/" in url -> MediaItem(id, name, url, Vod.Type.Movies)
                "/series/" in url -> MediaItem(id, name, url, Vod.Type.Series)
                else -> {
                    val group = GROUP_TITLE.find(attributes)?.groupValues?.get(1).orEmpty()
                    // Group ids are handed out by first appearance, so in the sample News gets 1
                    // and Sports gets 2.
                    Channel(id, groupIds.getOrPut(group) { groupIds.size + 1L }, name, url)
                }
            }
        }
        val live = items.filterIsInstance<Channel>()
        val media = items.filterIsInstance<MediaItem>()
        sources.channels.items.value = live
        sources.vods.items.value = media.filter { it.type == Vod.Type.Movies }
        sources.series.items.value = media.filter { it.type == Vod.Type.Series }
        val byGroup = live.groupBy { it.groupId }
        // Favourites and the other special groups are kept, and every playlist group is rebuilt,
        // so earlier edits to those groups are replaced.
        channels.groups.update { groups ->
            groups.filter { it.type != GroupType.GroupOfChannels } + groupIds.map { (name, groupId) ->
                val ids = byGroup[groupId].orEmpty().map { it.id }
                ChannelGroup(groupId, name, GroupType.GroupOfChannels, ids.toSet())
            }
        }
    }
}
