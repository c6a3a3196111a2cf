/*
 * A continuation that pairs the results of two tasks once the combined task it is attached to
 * completes.
 */
package app.handlers

import app.config.CombinedHolder
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

/** Once both loads of [holder] have finished, gives their results as a pair; a failed load fails it. */
class CombineListener(
    val holder: CombinedHolder,
    val first: Task<Any?>,
    val second: Task<Any?>,
    val kind: Int,
) : Continuation<List<Task<*>>, Any?> {
    /**
     * Ignores the incoming list and reads first and second directly. Task.result throws for a
     * failed or unfinished task, and that failure then fails the continuation's task.
     */
    override fun then(task: Task<List<Task<*>>>): Any? = Pair(first.result, second.result)
}
