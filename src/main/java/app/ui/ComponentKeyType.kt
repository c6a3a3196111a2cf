/*
 * A type-based key: data class equality makes two keys equal whenever their classes are the same.
 */
package app.ui

/** The key a component is registered under: its type. */
data class ComponentKeyType(val type: Class<*>) {
    companion object {
        @JvmStatic
        fun forClass(type: Class<*>) = ComponentKeyType(type)
    }
}
