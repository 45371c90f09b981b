/*
 * A channel entity tied to its group by groupId, plus the player states.
 */
package fr.nextv.domain.entities

import repository.Named

data class Channel(val id: Long, val groupId: Long, override val name: String, val url: String) : Named

enum class PlayerState { Loading, Playing, Ended, Error }
