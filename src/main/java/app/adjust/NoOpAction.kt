/*
 * A shared () -> Unit that does nothing when invoked.
 */
package app.adjust

internal object NoOpAction : () -> Unit {
    override fun invoke() { /* no-op */ }
}
