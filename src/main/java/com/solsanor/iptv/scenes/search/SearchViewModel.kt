/*
 * Holds search results and the loading flag for SearchFragment, and runs at most one search at a
 * time.
 */
package com.solsanor.iptv.scenes.search

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dependencies.injection
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.kodein.di.instance
import repository.Sources
import sections.SearchSection

class SearchViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Reads the application as a Context on each access.
     */
    val context: Context get() = getApplication()
    val sources: Sources by injection.di.instance()
    val results = MutableStateFlow(listOf<SearchSection>())
    val isLoading = MutableStateFlow(false)
    private var search: Job? = null

    /** Searches the term, cancelling the search still running. */
    fun onQuery(term: String, onlyChannels: Boolean) {
        // Cancelling the previous search during its 300 ms pause acts as a debounce: typing a, ab
        // and abc quickly runs only the abc search.
        search?.cancel()
        search = viewModelScope.launch { searchOnQuery(term, this@SearchViewModel, onlyChannels) }
    }
}
