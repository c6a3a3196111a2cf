/*
 * Builds an AlertDialog from string arguments stored under MessageDialogFragment keys and forwards
 * each outcome to the activity, which is looked up when the event happens.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * The app's message dialog: title, message and up to three buttons from its arguments. Button
 * clicks and cancelling go to the hosting activity as a [FaxActionListener].
 */
class MessageDialogFragment : DialogFragment() {

    interface FaxActionListener {
        fun onPositive()
        fun onNegative()
        fun onMiddle()
        fun onCancel()
    }

    /**
     * Read on every event, so it follows the current activity after recreation; it is null if the
     * fragment is detached or the activity is not a FaxActionListener, and the event is then
     * ignored.
     */
    private val listener: FaxActionListener?
        get() = activity as? FaxActionListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString("MessageDialogFragment.Title"))
            .setMessage(args.getString("MessageDialogFragment.Message"))
        // A button is added only when its label argument exists, so the dialog may have no buttons
        // at all.
        args.getString("MessageDialogFragment.Positive")?.let {
            builder.setPositiveButton(it) { _, _ -> listener?.onPositive() }
        }
        args.getString("MessageDialogFragment.Negative")?.let {
            builder.setNegativeButton(it) { _, _ -> listener?.onNegative() }
        }
        args.getString("MessageDialogFragment.Middle")?.let {
            builder.setNeutralButton(it) { _, _ -> listener?.onMiddle() }
        }
        return builder.create()
    }

    /**
     * Called for a back press or an outside touch; a button click dismisses the dialog without
     * cancelling it, so each outcome reaches exactly one listener method.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }
}
