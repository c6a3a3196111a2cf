/*
 * Formatting helpers for task-runner logging: one fixed-width log line per task event and a
 * six-character duration string.
 */
package app.taskrunner

/** Logs [message] about [task] of [queue] on [TaskRunner.logger] at level FINE. */
fun log(task: Task, queue: TaskQueue, message: String) {
    // %-22s pads the message to 22 characters so that task names line up. The string is built even
    // when FINE logging is off.
    TaskRunner.logger.fine("${queue.name} ${String.format("%-22s", message)}: ${task.name}")
}

/** [ns] nanoseconds as a rounded count of s, ms or µs, right-aligned in six characters. */
fun formatDuration(ns: Long): String {
    // Rounds half away from zero. For example, 1_499_999 ns gives (1_499_999 + 500_000) /
    // 1_000_000 = 1 ms; 999_500 ns falls into the ms branch as 1 ms; and -1_500_000 ns gives -2
    // ms.
    val text = when {
        ns <= -999_500_000 -> "${(ns - 500_000_000) / 1_000_000_000} s "
        ns <= -999_500 -> "${(ns - 500_000) / 1_000_000} ms"
        ns <= 0 -> "${(ns - 500) / 1_000} µs"
        ns < 999_500 -> "${(ns + 500) / 1_000} µs"
        ns < 999_500_000 -> "${(ns + 500_000) / 1_000_000} ms"
        else -> "${(ns + 500_000_000) / 1_000_000_000} s "
    }
    // The seconds text carries a trailing space so every unit is two characters wide, giving
    // results such as " 12 ms" or "  3 s ".
    return String.format("%6s", text)
}
