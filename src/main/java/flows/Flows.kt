/*
 * Collects the flow, running the suspending action on each value in order.
 */
package flows

import kotlinx.coroutines.flow.Flow

suspend fun <T> collectFlow(flow: Flow<T>, action: suspend (T) -> Unit) = flow.collect { action(it) }
