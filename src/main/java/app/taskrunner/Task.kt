/*
 * Named unit of work whose subclasses implement runOnce; queue and nextExecuteNanoTime are
 * mutable, the latter starting at -1.
 */
package app.taskrunner

abstract class Task(
    name: String,
    cancelable: Boolean,
) {
    val name: String

    val cancelable: Boolean

    var queue: TaskQueue? = null

    var nextExecuteNanoTime = -1L

    init {
        this.name = name
        this.cancelable = cancelable
    }

    abstract fun runOnce(): Long

    final override fun toString(): String = name
}
