/*
 * Connects the in-app permission dialog's four buttons to the splash flow. The positive button
 * starts the system permission request. The other three report an empty permission result to the
 * activity and then start the consent request themselves.
 */
package app.ui.common

import android.Manifest
import androidx.core.app.ActivityCompat
import app.dialog.MessageDialogFragment.FaxActionListener
import app.dispatch2.CallbackDispatcher
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import kotlin.jvm.internal.Ref
import si.evlarix.faxapp.ui.SplashActivity

/**
 * Answers the splash screen's storage permission dialog: OK asks the system for the permission
 * (request 1001), any other answer counts as a denial.
 */
class PermissionDialogListener(private val activity: SplashActivity) : FaxActionListener {
    override fun onPositive() {
        // 1001 is the request code that the activity's onRequestPermissionsResult receives, the
        // same one that denied() passes.
        ActivityCompat.requestPermissions(
            activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1001
        )
    }

    override fun onNegative() = denied()

    override fun onMiddle() = denied()

    override fun onCancel() = denied()

    /**
     * Unlike the system's prompt, a message dialog neither pauses nor resumes the splash, so no
     * onResume follows the denial: the consent step that onResume starts is started here.
     */
    private fun denied() {
        // Empty permission and grant arrays report the request as answered with nothing granted.
        activity.onRequestPermissionsResult(1001, arrayOf(), IntArray(0))
        val onConsentDone = ConsentDoneAction(activity)
        // The Ref lets the listener read ConsentInformation at callback time; it is filled on the
        // next line, before the request starts.
        val consentInformationRef = Ref.ObjectRef<ConsentInformation>()
        consentInformationRef.element = UserMessagingPlatform.getConsentInformation(activity)
        // No under-age tag is set. The fourth argument, the failure listener, receives the same
        // onConsentDone that the success listener holds.
        consentInformationRef.element.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build(),
            ConsentInfoUpdateListener(consentInformationRef, activity, onConsentDone),
            CallbackDispatcher(8, onConsentDone))
    }
}
