/*
 * Schedules tasks under a single lock, the runner itself. Queues add themselves to queues;
 * nextTask takes the earliest head across all queues and waits on this object until it is due;
 * runTask runs the task and requeues it by the delay it returns. TaskQueue.schedule wakes waiting
 * threads with notifyAll on the same lock.
 */
package app.taskrunner

import java.util.concurrent.TimeUnit
import java.util.logging.Logger

/**
 * Runs the tasks of its queues: a worker ([TaskRunnable]) takes the next due task with [nextTask]
 * and runs it with [runTask] until none is left. Callers hold this runner's lock around [nextTask].
 */
class TaskRunner(val executor: Backend) {
    val queues = mutableListOf<TaskQueue>()

    /** The clock and the threads the tasks run on. */
    interface Backend {
        fun nanoTime(): Long

        fun execute(runnable: Runnable)
    }

    /**
     * Removes and returns the earliest scheduled task, waiting until it is due; null when no queue
     * holds a task.
     */
    fun nextTask(): Task? {
        while (true) {
            // Each queue is sorted, so its head is its earliest task and the minimum over the
            // heads is the earliest overall. On a tie, the queue registered first wins.
            val task = queues.mapNotNull { it.tasks.firstOrNull() }
                .minByOrNull { it.nextExecuteNanoTime } ?: return null
            val waitNanos = task.nextExecuteNanoTime - executor.nanoTime()
            if (waitNanos <= 0L) {
                task.queue!!.tasks.remove(task)
                return task
            }
            // timedWait requires the caller to hold this lock, releases it while waiting, and
            // returns early on a notifyAll from schedule, after which the loop recomputes. It
            // throws InterruptedException if the thread is interrupted.
            TimeUnit.NANOSECONDS.timedWait(this, waitNanos)
        }
    }

    /** Runs [task] once and schedules it again after the delay it returns, unless that is -1. */
    fun runTask(task: Task) {
        val delayNanos = task.runOnce()
        // Any value other than -1, including 0, requeues the task; 0 makes it due at once, and
        // schedule takes the lock itself.
        if (delayNanos != -1L) task.queue!!.schedule(task, delayNanos)
    }

    companion object {
        val logger: Logger = Logger.getLogger(TaskRunner::class.java.name)
    }
}
