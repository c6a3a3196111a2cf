/*
 * Declares the callback interface through which a fax dialog reports its outcome to its owner.
 */
package dialogs

/** Fax dialog callbacks. */
object FaxDialog {
    interface FaxActionListener {
        fun onRetry()
        fun onCancel()
        fun onDone()
        fun onDismiss()
    }
}
