package app.flow

import android.content.DialogInterface

/**
 * Dispatches dialog button clicks. [kind] selects the action: [CONTINUE] invokes
 * the optional callback in [target], any other kind notifies the listener of the
 * [ActionFragment] in [target].
 */
class DialogClickListener(
    val kind: Int,
    val target: Any?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            // Here target must be a () -> Unit or null. A null target skips the call.
            CONTINUE -> ((target as (() -> Unit)?))?.invoke()
            else -> {
                // Any kind other than CONTINUE requires target to be an ActionFragment, or this
                // cast throws.
                val fragment = target as ActionFragment
                fragment.listener?.onDialogButtonClicked()
            }
        }
    }

    companion object {
        const val CONTINUE = 0
    }
}
