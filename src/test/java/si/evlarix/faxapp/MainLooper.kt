/*
 * Polls a test condition while stepping Robolectric's paused main looper, for code whose work
 * finishes on real background threads and then posts back to the main thread.
 */
package si.evlarix.faxapp

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, its clock moved on by [step] each turn, until [done] holds: the app's
 * background work runs on real threads, so this waits for at most [timeoutMs] of real time.
 */
fun idleUntil(timeoutMs: Long = 10_000, step: Duration = Duration.ZERO, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        // done is checked before the deadline, so it is tried at least once even with a zero
        // timeout. The 10 ms sleep gives background threads time to progress.
        if (done()) return
        if (System.currentTimeMillis() >= end) throw AssertionError("timed out")
        Thread.sleep(10)
    }
}
