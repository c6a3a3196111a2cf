/*
 * A runnable that casts its activity to SplashActivity and starts a purchase-history query; any
 * other activity makes the cast throw ClassCastException.
 */
package app.ui.common

import android.app.Activity
import si.evlarix.faxapp.ui.SplashActivity

/** Asks billing for the user's purchase history, which PurchaseHistoryListener hands on. */
class PurchaseHistoryAction(private val activity: Activity) : Runnable {
    override fun run() {
        val splash = activity as SplashActivity
        splash.billingManager.queryPurchaseHistory(PurchaseHistoryListener(splash))
    }
}
