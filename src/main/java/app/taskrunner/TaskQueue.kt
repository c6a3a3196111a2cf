/*
 * A named queue of a TaskRunner that registers itself with the runner when built. It keeps its
 * tasks sorted by due time and changes them only under the runner's lock.
 */
package app.taskrunner

/** The tasks of one [taskRunner] kept in the order they are due. */
class TaskQueue(val taskRunner: TaskRunner, val name: String) {
    val tasks = mutableListOf<Task>()

    init {
        // Registration happens during construction, so nextTask can see the queue before any task
        // is scheduled on it.
        synchronized(taskRunner) { taskRunner.queues.add(this) }
    }

    /** Adds [task] to run [delayNanos] from now, behind the tasks due no later. */
    fun schedule(task: Task, delayNanos: Long = 0L) {
        // The runner is the lock that nextTask waits on, so the notifyAll below wakes it to
        // recheck the earliest due time.
        synchronized(taskRunner) {
            task.queue = this
            task.nextExecuteNanoTime = taskRunner.executor.nanoTime() + delayNanos
            // The task goes before the first task due later, so a task due at the same time goes
            // after the existing ones; e.g. due times 5, 7, 7 plus a new 7 gives 5, 7, 7, 7 with
            // the new task last.
            val index = tasks.indexOfFirst { it.nextExecuteNanoTime > task.nextExecuteNanoTime }
            if (index == -1) tasks.add(task) else tasks.add(index, task)
            (taskRunner as Object).notifyAll()
        }
    }
}
