/*
 * A contract for reading a finished task's outcome. @Throws makes IOException a checked exception
 * for Java callers.
 */
package app.tasks

import com.google.android.gms.tasks.Task
import java.io.IOException

/** Reads the outcome of a finished task; a failure is thrown. */
interface TaskFailure {
    @Throws(IOException::class)
    fun fetchToken(task: Task<*>): Any?
}
