/*
 * Search options; default is a single shared instance with no settings.
 */
package filters

class SearchFilter {
    companion object {
        val default = SearchFilter()
    }
}
