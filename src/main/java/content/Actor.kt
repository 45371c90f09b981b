/*
 * A named entity kept in stores and searched by name.
 */
package content

import repository.Named

data class Actor(override val name: String) : Named
