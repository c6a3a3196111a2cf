/*
 * Reacts to the positive button of a message dialog from NewFaxFragment, and only while that
 * fragment is still attached. It schedules the activity's onFaxSent for one second later, switches
 * the bottom navigation to the sent faxes page, and on Android 13 and later either explains how to
 * turn notifications back on or requests the permission. The negative, middle and cancel callbacks
 * do nothing.
 */
package app.attachments

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.core.content.PermissionChecker
import app.dialog.MessageDialogFragment
import app.flow.DialogClickListener
import com.topapp.faxapp.R
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment

class NotificationPermissionCallback(val fragment: NewFaxFragment) : MessageDialogFragment.FaxActionListener {

    override fun onPositive() {
        if (fragment.isAdded) {
            val componentActivity: MainActivity = fragment.requireActivity() as MainActivity
            // The posted task holds the activity, not the fragment, so it runs after the delay
            // even if the fragment detaches.
            Handler(Looper.getMainLooper()).postDelayed({ componentActivity.onFaxSent() }, 1000L)
            (fragment.requireActivity() as MainActivity).binding.bottomNavigation.setSelectedItemId(R.id.sent_faxes_page)
            val mainActivity: MainActivity = fragment.requireActivity() as MainActivity
            // Below API 33 POST_NOTIFICATIONS is not a runtime permission, so nothing is asked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Notifications were turned off by the user, so only explain how to enable them
                if (PermissionChecker.checkSelfPermission(mainActivity, "android.permission.POST_NOTIFICATIONS") == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                    val message: String = mainActivity.getString(R.string.Notifications_off_msg)
                    AlertDialog.Builder(mainActivity)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(mainActivity.resources.getString(R.string.ok), DialogClickListener(DialogClickListener.CONTINUE, null))
                        .create()
                        .show()
                } else {
                    // Reached both when the permission is merely denied and when it is already
                    // granted.
                    mainActivity.requestNotificationPermission()
                }
            }
        }
    }

    override fun onNegative() {
    }

    override fun onMiddle() {
    }

    override fun onCancel() {
    }
}
