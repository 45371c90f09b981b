/*
 * Declares the shared application state: the loaded playlist's state, flows that broadcast
 * reloads, events and errors, and a loading flag, plus a holder for live channel-change times.
 */
package app.state

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.datetime.Instant
import model.AppState

interface StateUtils {
    /** The loaded playlist's state; null while none is loaded. */
    val state: MutableStateFlow<AppState?>
    val reloads: MutableSharedFlow<Unit>
    val events: MutableSharedFlow<Event>
    val errors: MutableSharedFlow<ApplicationError>

    fun isLoadingInitialData(): Flow<Boolean>
}

interface Event

interface ApplicationError

/**
 * The spare buffer slot lets tryEmit succeed without suspending while one value waits.
 */
class UtilsService {
    /** When the live TV channel changed. */
    val channelChanges = MutableSharedFlow<Instant>(extraBufferCapacity = 1)
}
