/*
 * A single method returns the component's string identifier.
 */
package app.core

/** The app-wide component, known by [identifier]. */
interface AppComponent {
    fun identifier(): String
}
