/*
 * Acts as the launch screen: onCreate runs app startup, shows the splash layout and resolves a URI
 * from the launching intent into pendingUri, and opens a storage-permission dialog when that
 * lookup throws FlowException. While that dialog is pending, onResume skips the consent request.
 * onRequestPermissionsResult clears the flag and either drops or re-resolves the URI. Otherwise
 * onResume asks the UMP consent SDK for an update, handing the result to ConsentInfoUpdateListener
 * and ConsentDoneAction. navigateNext picks the next screens from AppPrefs and forwards pendingUri
 * to MainActivity as an extra.
 */
package si.evlarix.faxapp.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.database.CursorIndexOutOfBoundsException
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.activity.viewModels

import app.flow.AppPrefs
import app.dispatch2.CallbackDispatcher
import app.dispatch2.RunnableDispatcher
import flow.FlowException
import app.ui.common.BaseActivity
import app.ui.common.ConsentDoneAction
import app.ui.common.ConsentInfoUpdateListener
import app.ui.common.PermissionDialogListener
import app.ui.common.SplashViewModel
import app.files.resolveIncomingUri
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.google.android.ump.ConsentRequestParameters
import startup.AppStartup

import com.topapp.faxapp.R

import kotlin.jvm.internal.Ref

import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.onboarding.OnboardingOneActivity
import si.evlarix.faxapp.ui.purchase.PurchaseActivity

class SplashActivity : BaseActivity() {
    val viewModel: Lazy<SplashViewModel> = viewModels()
    /**
     * URI string taken from the launching intent. It stays null when none resolves or permission
     * is denied, and it is attached to MainActivity only when non-null.
     */
    var pendingUri: String? = null
    /**
     * Set while the storage-permission dialog is up so onResume does not start the consent flow.
     * Both branches of the 1001 permission result clear it.
     */
    private var permissionPending = false
    val handler = Handler(Looper.getMainLooper())
    val splashDelayMs = 2000L
    companion object {
        const val INITIAL_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppStartup.initialize()
        setContentView(R.layout.activity_splash)
        try {
            // A CursorIndexOutOfBoundsException from this lookup is ignored, which leaves
            // pendingUri null.
            pendingUri = resolveIncomingUri(this, intent)
        } catch (e: FlowException) {
            // A FlowException here leads to the storage-permission dialog, and the flag holds back
            // the consent request until the answer arrives.
            permissionPending = true
            showMessageDialog(
                getString(R.string.storage_permission_body),
                getString(R.string.dialog_positive),
                getString(R.string.permission_needed),
                getString(R.string.cancel),
                null,
                PermissionDialogListener(this))
        } catch (e: CursorIndexOutOfBoundsException) {
        }
    }

    override fun onResume() {
        super.onResume()
        if (!permissionPending) {
            val onConsentDone = ConsentDoneAction(this)
            val requestBuilder = ConsentRequestParameters.Builder()
            requestBuilder.setTagForUnderAgeOfConsent(false)
            val consentRequest = requestBuilder.build()
            // Request the consent status before continuing
            val consentInformationRef = Ref.ObjectRef<ConsentInformation>()
            val consentInformation = UserMessagingPlatform.getConsentInformation(this)
            // The holder is filled before the request so the listener can read this
            // ConsentInformation when the update completes.
            consentInformationRef.element = consentInformation
            consentInformation.requestConsentInfoUpdate(
                this,
                consentRequest,
                ConsentInfoUpdateListener(consentInformationRef, this, onConsentDone),
                CallbackDispatcher(8, onConsentDone))
        }
    }

    override fun onPause() {
        super.onPause()
        // Removes navigateRunnable from the main-thread queue so it cannot run after the activity
        // is paused.
        handler.removeCallbacks(navigateRunnable)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1001 -> {
                // An empty result array, which Android returns for a cancelled request, counts as
                // denial, so the incoming URI is dropped.
                if ((grantResults.isEmpty() || grantResults[0]
                    != PackageManager.PERMISSION_GRANTED)) {
                    pendingUri = null;
                    permissionPending = false;
                } else {
                    // On grant the intent is read again now that access is available. Clearing the
                    // flag lets a later onResume start the consent request.
                    pendingUri = resolveIncomingUri(this, intent);
                    permissionPending = false;
                }
            }
        }
    }

    val navigateRunnable = Runnable {
        val dispatcher = RunnableDispatcher(4, this)
        billingManager.dispatch(0, dispatcher)
    }

    fun navigateNext() {
        // Onboarding done: only MainActivity is started, with NEW_TASK and CLEAR_TASK so that it
        // replaces the existing task.
        if (AppPrefs.isOnboardingSeen) {
            startActivity(Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK;
                pendingUri?.let { putExtra("MainActivity.OpenWithUri", it) }
            })
            finish()
        } else {
            startActivity(Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK;
                pendingUri?.let { putExtra("MainActivity.OpenWithUri", it) }
            })
            // Onboarding not done: MainActivity is still started first. PurchaseActivity follows
            // only when the stored onboarding screen is one of AppPrefs.itemKeys, and
            // OnboardingOneActivity is started last.
            if (AppPrefs.getOnboardingScreen() in AppPrefs.itemKeys) {
                val value = AppPrefs.getOnboardingScreen()
                startActivity(Intent(this, PurchaseActivity::class.java).apply {
                    putExtra("PurchaseActivity.PurchaseScreenName", value)
                })
            }
            startActivity(Intent(this, OnboardingOneActivity::class.java))
            finish()
        }
    }
}
