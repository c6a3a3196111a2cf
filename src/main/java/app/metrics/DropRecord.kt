/*
 * Two drop causes, in ordinal order MESSAGE_TOO_OLD then INVALID_PAYLOD.
 */
package app.metrics

/** Why events were dropped before upload. */
object DropRecord {
    enum class Reason { MESSAGE_TOO_OLD, INVALID_PAYLOD }
}
