/*
 * Exposes an enum constant array as a read-only list whose contains and index lookups read the
 * slot at the constant's ordinal instead of scanning.
 */
package app.enums

import java.io.Serializable

/**
 * Implementation of [EnumEntries] over an array; the array is not copied.
 */
class EnumEntriesList<T : Enum<T>>(val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {

    override val size: Int get() = entries.size

    override fun get(index: Int): T {
        val length = entries.size
        if (index !in 0 ..< length) {
            throw IndexOutOfBoundsException("index: $index, size: $length")
        }
        return entries[index]
    }

    /**
     * Identity at that slot is required, so a constant stored at another position, or whose
     * ordinal is out of range, gives false.
     */
    override fun contains(element: T): Boolean = element.ordinal >= 0 && entries.getOrNull(element.ordinal) === element

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (ordinal >= 0 && entries.getOrNull(ordinal) === element) ordinal else -1
    }

    override fun lastIndexOf(element: T): Int = indexOf(element)
}
