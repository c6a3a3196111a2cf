/*
 * A continuation contract that turns one successful result into the next task.
 */
package app.tasks

import com.google.android.gms.tasks.Task

/** Starts further work once a task has succeeded, and gives the task of that work. */
interface TaskSuccess {
    fun loadCombined(result: Any?): Task<*>
}
