/*
 * A single-method supplier of an untyped, possibly null value, usable as a lambda.
 */
package app.inject

/** Gives a value when asked for it. */
fun interface ValueProvider {
    fun get(): Any?
}
