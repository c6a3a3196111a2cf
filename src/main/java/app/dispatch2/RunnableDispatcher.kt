package app.dispatch2

import android.app.Activity
import com.google.firebase.messaging.FirebaseMessaging
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.google.BillingWrapper
import app.ui.common.PurchaseHistoryAction
import si.evlarix.faxapp.ui.SplashActivity
import si.evlarix.faxapp.ui.main.crop.CropFragment

/** Shared Runnable implementation; [kind] selects which behaviour applies to [target]. */
class RunnableDispatcher(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> { // checks auto-init under the lock, falling back to the app's data collection default
                val messaging = target as FirebaseMessaging
                val autoInit = messaging.autoInit
                // The explicit setting is read under the auto-init lock; when it is unset, the
                // app-wide data collection default decides.
                val enabled = synchronized(autoInit) {
                    autoInit.initialize()
                    autoInit.autoInitEnabled ?: messaging.firebaseApp.isDataCollectionDefaultEnabled
                }
                // startSyncIfNecessary runs outside the lock and only when enabled.
                if (enabled) messaging.startSyncIfNecessary()
            }
            1 -> (target as () -> Unit)()
            2 -> (target as BillingWrapper).startConnection()
            3 -> (target as (PurchasesError?) -> Unit)(null)
            4 -> {
                val activity: Activity = target as SplashActivity
                // The work is posted to the UI thread instead of running on the current one.
                activity.runOnUiThread(PurchaseHistoryAction(activity))
            }
            else -> {
                val fragment = target as CropFragment
                fragment.shouldAutoCrop = true
            }
        }
    }
}
