/*
 * A single-method blocking source of untyped values, usable as a lambda.
 */
package app.token

/** Gives the next value, waiting for one if needed. */
fun interface PendingQueue {
    fun take(): Any?
}
