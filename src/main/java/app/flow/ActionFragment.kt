/*
 * An open DialogFragment base that carries a nullable button-click listener; the listener is
 * assigned from outside and may be absent.
 */
package app.flow

import androidx.fragment.app.DialogFragment

/** A dialog whose button clicks are reported to [listener]. */
open class ActionFragment : DialogFragment() {
    interface Listener {
        fun onDialogButtonClicked()
    }

    var listener: Listener? = null
}
