/*
 * A single-method callback that receives each Event; because it is a fun interface, a lambda can
 * stand in for it.
 */
package app.events

fun interface EventListener {
    fun onEvent(event: Event)
}
