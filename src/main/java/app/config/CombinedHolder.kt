/*
 * Only holds the two loaders and the executor; Source has a single method, so a lambda returning a
 * Task fits it.
 */
package app.config

import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

/** Two sources that are loaded together, and the executor their combined result is built on. */
class CombinedHolder(val firstSource: Source, val secondSource: Source, val executor: Executor) {
    fun interface Source {
        fun load(): Task<Any?>
    }
}
