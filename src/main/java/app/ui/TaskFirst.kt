/*
 * A factory contract that builds one component from a registry of existing ones.
 */
package app.ui

/** Builds a component from the ones [ComponentRegistry] already holds. */
interface TaskFirst {
    fun createComponent(container: ComponentRegistry): Any?
}
