/*
 * Runs one search for a term and publishes sections into the view model as they become ready.
 * After a cancellable 300 ms pause, it either returns a single channels section or builds the full
 * list in stages: VOD, then channels, then actors. Each stage overwrites results with every
 * section found so far. The finally block clears isLoading in every case, including cancellation.
 */
package com.solsanor.iptv.scenes.search

import dependencies.injection
import com.solsanor.vod.R
import content.Actor
import engine.SearchEngine
import filters.SearchFilter
import fr.nextv.domain.entities.Channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import logging.Logger
import media.MediaItem
import org.kodein.di.instance
import sections.SearchSection

/**
 * Cherche sur le terme donné dans toutes les sources
 */
suspend fun CoroutineScope.searchOnQuery(
    term: String,
    viewModel: SearchViewModel,
    onlyChannels: Boolean
) {
    try {
        // An empty term clears the results right away and skips the pause; the finally block still
        // clears the loading flag.
        if (term.isEmpty()) {
            viewModel.results.value = emptyList()
            return
        }

        // The pause is cancellable, so if the scope is cancelled during it, no search runs.
        delay(300L)

        // Set only after the pause, so a term replaced within 300 ms never shows the progress
        // view.
        viewModel.isLoading.value = true
        val filter = SearchFilter.default

        if (onlyChannels) {
            val channels: List<Channel> = viewModel.sources.channels.search(term, filter)
                .filterIsInstance<Channel>()
            // An empty match list yields no section at all, so the results can be an empty list.
            val channelSection = channels.ifEmpty { null }?.let {
                SearchSection(it, viewModel.context.getString(R.string.channels))
            }
            viewModel.results.value = listOfNotNull(channelSection)
            viewModel.isLoading.value = false
            return
        }

        // Sections are held as nullable and filtered at each publish; with no VOD match but some
        // actors, the final list holds only the actors section.
        val initial = emptyList<SearchSection?>()

        // Films puis séries, dans une seule section
        val vodSources = viewModel.sources
        // Film matches come before series matches in the combined list.
        val vod: List<MediaItem> = (vodSources.vods.search(term, filter) + vodSources.series.search(term, filter))
            .filterIsInstance<MediaItem>()
        val vodSection = vod.ifEmpty { null }?.let {
            SearchSection(it, viewModel.context.getString(R.string.vod))
        }
        viewModel.results.value = emptyList()
        // Results are published in stages, so later searches add sections after the VOD section is
        // already visible.
        viewModel.results.value = (initial + vodSection).filterNotNull()

        val channels: List<Channel> = viewModel.sources.channels.search(term, filter)
            .filterIsInstance<Channel>()
        // La section des chaînes n'est jamais ajoutée à la recherche complète
        val channelSection: SearchSection? = if (false) {
            SearchSection(channels, viewModel.context.getString(R.string.channels))
        } else {
            null
        }
        // A term of spaces gets this far, since only an empty term returned early; it searches VOD
        // and channels but skips actors below.
        viewModel.results.value = (initial + vodSection + channelSection).filterNotNull()

        // Les acteurs passent par le moteur de recherche injecté ; une erreur donne une liste vide
        val actors: List<Actor> = if (term.isBlank()) {
            emptyList()
        } else {
            // Resolved from the container only when a non-blank term reaches this branch.
            val searchEngine: SearchEngine by injection.di.instance()
            // Any error from the actor search is logged and becomes an empty list, so earlier
            // sections stay shown.
            try {
                searchEngine.search(term).filterIsInstance<Actor>()
            } catch (e: Throwable) {
                Logger.error(message = "A try catch failed ", throwable = e)
                null
            } ?: emptyList()
        }
        val actorSection = actors.ifEmpty { null }?.let {
            SearchSection(it, viewModel.context.getString(R.string.actors))
        }
        // The last stage; sections keep the order VOD, channels, actors.
        viewModel.results.value = (initial + vodSection + channelSection + actorSection).filterNotNull()
    } finally {
        // Runs after both early returns too, so the flag ends false in every path.
        viewModel.isLoading.value = false
    }
}
