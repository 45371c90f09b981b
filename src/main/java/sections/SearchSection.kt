/*
 * A titled list of named results for one search section.
 */
package sections

import repository.Named

data class SearchSection(val items: List<Named>, val title: String)
