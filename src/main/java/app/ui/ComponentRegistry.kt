/*
 * A lookup contract for building components: a typed get, a lookup by key, lazy providers and
 * keyed sets.
 */
package app.ui

import app.inject.ValueProvider

/** The components a new component is built from, found by type or by key. */
interface ComponentRegistry {
    fun <T> get(type: Class<T>): T

    fun getByKey(key: ComponentKeyType): Any?

    fun getProvider(type: Class<*>): ValueProvider

    fun setOf(key: ComponentKeyType): Set<Any?>
}
