package app.ui.common

import android.Manifest
import androidx.core.app.ActivityCompat
import app.dialog.MessageDialogFragment.FaxActionListener
import si.evlarix.faxapp.ui.SplashActivity

/**
 * Answers the splash screen's storage permission dialog: OK asks the system for the permission
 * (request 1001), any other answer counts as a denial.
 */
class PermissionDialogListener(private val activity: SplashActivity) : FaxActionListener {
    override fun onPositive() {
        ActivityCompat.requestPermissions(
            activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1001
        )
    }

    override fun onNegative() = denied()

    override fun onMiddle() = denied()

    override fun onCancel() = denied()

    private fun denied() {
        activity.onRequestPermissionsResult(1001, arrayOf(), IntArray(0))
    }
}
