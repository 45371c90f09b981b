/*
 * An actor store with a one-argument search that uses the default filter.
 */
package engine

import content.Actor
import filters.SearchFilter
import repository.Store

/** The actors, searched by name. */
class SearchEngine : Store<Actor>() {
    fun search(term: String) = search(term, SearchFilter.default)
}
