/*
 * The methods return untyped values that callers must cast, Function lets a lambda read a query's
 * cursor, and Metadata, as a data class with a nullable key and value, compares by value.
 */
package app.callbacks2

import app.metrics.DropRecord
import app.query.ProductQuery

/** The events waiting for upload, grouped by context, and the counts of those dropped. */
interface EventStore : EventCleaner {
    fun loadAll(): Iterable<Any?>

    fun checkFor(query: ProductQuery): Any?

    fun loadFor(query: ProductQuery): Any?

    fun recordDropped(count: Long, reason: DropRecord.Reason, source: String)

    fun resetMetrics()

    /** Reads the rows of a query's cursor. */
    fun interface Function {
        fun apply(cursor: Any?): Any?
    }

    /** One key and value stored with an event. */
    data class Metadata(val key: String?, val value: String?)
}
