/*
 * Base for the app's activities: it shows a MessageDialogFragment and implements FaxActionListener
 * by forwarding each event to the callback stored by the last showMessageDialog call. On the
 * splash screen alone it also owns a BillingManager from onCreate to onDestroy. Because only one
 * callback is stored, a dialog's callback stays in effect only until the next showMessageDialog
 * call. Every resume also clears the app's notifications.
 */
package app.ui.common

import android.app.NotificationManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingManager
import app.dialog.MessageDialogFragment
import app.dialog.MessageDialogFragment.FaxActionListener
import app.install.InstallTracker
import si.evlarix.faxapp.FaxAppApplication
import si.evlarix.faxapp.ui.SplashActivity

open class BaseActivity : AppCompatActivity(), FaxActionListener {
    lateinit var billingManager: BillingManager
    private val dialogTag = "MessageDialogFragment.Tag"
    /**
     * Only one callback is held; a later showMessageDialog replaces it, even with null, so events
     * for an earlier dialog then go to the newer callback.
     */
    private var pendingCallback: FaxActionListener? = null
    fun showMessageDialog(
        message: String,
        positiveButton: String?,
        title: String? = null,
        neutralButton: String? = null,
        negativeButton: String? = null,
        callback: FaxActionListener? = null
    ) {
        // Returns without showing anything when the activity is going away, since adding a
        // fragment to a destroyed FragmentManager fails.
        if (supportFragmentManager.isDestroyed || isFinishing) return
        pendingCallback = callback
        val args = Bundle()
        args.putString("MessageDialogFragment.Title", title)
        args.putString("MessageDialogFragment.Message", message)
        args.putString("MessageDialogFragment.Positive", positiveButton)
        args.putString("MessageDialogFragment.Negative", negativeButton)
        args.putString("MessageDialogFragment.Middle", neutralButton)
        val fragment = MessageDialogFragment()
        fragment.arguments = args
        val transaction = supportFragmentManager.beginTransaction()
        // Container id 0 adds the dialog without placing it in any view; every dialog shares the
        // same fixed tag.
        transaction.add(0, fragment, dialogTag)
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isSplashScreen) {
            // Only the splash screen gets a BillingManager; in other activities billingManager
            // stays unset, and reading it throws UninitializedPropertyAccessException.
            billingManager = BillingManager(this)
        }
    }

    final override fun onDestroy() {
        super.onDestroy()
        if (isSplashScreen) {
            // Mirrors onCreate: the connection is ended only where the manager was created.
            billingManager.billingClient.endConnection()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Every resume of any subclass cancels all notifications the app is showing; a failure
            // is printed and skipped, so InstallTracker.update() still runs.
            val notificationManager = FaxAppApplication.getInstance()
                .getSystemService(NOTIFICATION_SERVICE)
            (notificationManager as NotificationManager).cancelAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        InstallTracker.update()
    }

    open val isSplashScreen: Boolean
        get() = this is SplashActivity

    final override fun onPositive() {
        // Forwards the event to the stored callback, or drops it when none is set; the other three
        // events work the same way.
        if (pendingCallback != null) pendingCallback!!.onPositive()
    }

    final override fun onNegative() {
        if (pendingCallback != null) pendingCallback!!.onNegative()
    }

    final override fun onMiddle() {
        if (pendingCallback != null) pendingCallback!!.onMiddle()
    }

    final override fun onCancel() {
        if (pendingCallback != null) pendingCallback!!.onCancel()
    }
}
