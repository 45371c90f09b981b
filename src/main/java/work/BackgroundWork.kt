/*
 * The background task contract; a tag such as "InitialLoad:p1" identifies each task in status
 * reports.
 */
package work

import model.AppState

interface BackgroundWork {
    fun schedule(task: Task)

    sealed interface Task {
        /** Fills the repositories from the state's playlist. */
        data class InitialLoad(val state: AppState) : Task

        companion object {
            /**
             * A second load of the same profile reuses the tag.
             */
            fun tagOf(task: Task) = when (task) {
                is InitialLoad -> "InitialLoad:${task.state.profile.uuid}"
            }
        }
    }
}
