package app.dispatch2

import android.app.Activity
import com.google.firebase.messaging.FirebaseMessaging
import com.revenuecat.purchases.common.diagnostics.DiagnosticsSynchronizer
import com.revenuecat.purchases.google.BillingWrapper
import si.evlarix.faxapp.ui.SplashActivity
import si.evlarix.faxapp.ui.main.crop.CropFragment

/** Shared Runnable implementation; [kind] selects which behaviour applies to [target]. */
class RunnableDispatcher(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> { // checks auto-init under the lock, falling back to the app's data collection default
                val o = target as FirebaseMessaging
                val autoInit = o.g
                // The explicit setting is read under the auto-init lock; when it is unset, the
                // app-wide data collection default decides.
                val enabled = synchronized(autoInit) {
                    autoInit.a()
                    autoInit.c ?: o.a.h()
                }
                // o.d() runs outside the lock and only when enabled.
                if (enabled) o.d()
            }
            1 -> DiagnosticsSynchronizer.a(target as k7.a_2)
            2 -> BillingWrapper.h(target as BillingWrapper)
            3 -> BillingWrapper.g(target as k7.l_2)
            4 -> {
                val activity: Activity = target as SplashActivity
                // The work is posted to the UI thread instead of running on the current one.
                activity.runOnUiThread(com.revenuecat.purchases.amazon.a_2(2, activity))
            }
            else -> {
                val f = target as CropFragment
                f.shouldAutoCrop = true
            }
        }
    }
}
