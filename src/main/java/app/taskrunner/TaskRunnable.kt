/*
 * Worker loop that takes the next task from a TaskRunner while holding the runner's lock, runs it
 * outside the lock and repeats until nextTask returns null. Timing and log lines are produced only
 * when FINE logging is enabled.
 */
package app.taskrunner

import java.util.logging.Level

class TaskRunnable(val runner: TaskRunner) : Runnable {
    override fun run() {
        while (true) {
            val task = synchronized(runner) {
                runner.nextTask()
            } ?: return

            // The !! assumes every task that nextTask returns has a queue.
            val queue = task.queue!!
            val loggingEnabled = TaskRunner.logger.isLoggable(Level.FINE)
            var startNs = -1L

            if (loggingEnabled) {
                startNs = queue.taskRunner.executor.nanoTime()
                log(task, queue, "starting")
            }

            try {
                var completedNormally = false
                try {
                    runner.runTask(task)
                    completedNormally = true
                } finally {
                    // If the task fails, hand this runnable to the executor again before rethrowing.
                    if (!completedNormally) {
                        // Another worker then keeps draining tasks while this thread propagates
                        // the exception.
                        runner.executor.execute(this)
                    }
                }
            } catch (e: Throwable) {
                if (loggingEnabled) {
                    log(task, queue, "failed a run in " + formatDuration(queue.taskRunner.executor.nanoTime() - startNs))
                }
                throw e
            }

            if (loggingEnabled) {
                log(task, queue, "finished run in " + formatDuration(queue.taskRunner.executor.nanoTime() - startNs))
            }
        }
    }
}
