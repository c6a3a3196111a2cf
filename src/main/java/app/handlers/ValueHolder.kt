/*
 * A single-method supplier of an untyped value, usable as a lambda.
 */
package app.handlers

/** Gives the value it holds. */
fun interface ValueHolder {
    fun get(): Any?
}
