/*
 * A two-phase store of values: unread providers stay in flushBuffer until the pending set exists,
 * after which values go into the set.
 */
package app.ui

import app.inject.ValueProvider

/**
 * Values added while [pending] is null are kept unread as providers in [flushBuffer]; once
 * [pending] exists they go straight into it.
 */
class TaskQueue {
    @JvmField
    var pending: MutableSet<Any?>? = null

    @JvmField
    val flushBuffer: MutableSet<ValueProvider> = HashSet()
}
