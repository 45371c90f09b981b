/*
 * Holds the app's shared state, reload, event and error streams, and derives from the current
 * state whether its initial background load is running.
 */
package app.state

import com.solsanor.iptv.utils.work.AndroidWorkManager
import dependencies.injection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import model.AppState
import org.kodein.di.instance
import scheduler.WorkStatus
import work.BackgroundWork

internal class StateUtilsImpl : StateUtils {

    override val state = MutableStateFlow<AppState?>(null)

    /**
     * The one-slot buffer lets an emit pass without suspending while a collector is still busy.
     */
    override val reloads = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    override val events = MutableSharedFlow<Event>(extraBufferCapacity = 1)

    override val errors = MutableSharedFlow<ApplicationError>(extraBufferCapacity = 1)

    override fun isLoadingInitialData(): Flow<Boolean> {
        val manager: BackgroundWork by injection.di.instance()
        // Start with an empty list so that a result is emitted before any work is reported
        val workInfoFlow = (manager as AndroidWorkManager)
            .workInfos()
            .onStart { emit(emptyList()) }
        // transformLatest drops the work-info collection of the previous state whenever a new
        // state arrives.
        return this.state.transformLatest { state ->
            when (state) {
                null -> emit(false)
                else -> {
                    val filter = BackgroundWork.Task.tagOf(BackgroundWork.Task.InitialLoad(state))
                    // True only while some work item tagged with this state's initial-load task is
                    // RUNNING; an empty list gives false.
                    emitAll(workInfoFlow.map { it.any { it.state == WorkStatus.State.RUNNING && filter in it.tags } })
                }
            }
        }
    }
}
