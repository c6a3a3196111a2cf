package app.dispatch2

import java.util.Queue

/** Topic subscriptions waiting in [store] to be synced with the messaging backend. */
abstract class TopicSync(val store: Queue<Any>) {
    /** Whether a sync is scheduled or running; read and written under this object's lock. */
    var syncRunning = false

    /** Starts a sync of the stored subscriptions after [delaySeconds]. */
    abstract fun scheduleSync(delaySeconds: Long)
}
