/*
 * A task's state, with the tags it was reported under.
 */
package scheduler

data class WorkStatus(val state: State, val tags: Set<String>) {
    enum class State { ENQUEUED, RUNNING, SUCCEEDED, FAILED }
}
