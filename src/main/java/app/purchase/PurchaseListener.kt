/*
 * Receives purchase results for PurchaseActivity. On an update, it acknowledges the first purchase
 * with Play Billing and asks RevenueCat to sync purchases. The acknowledge outcome goes, wrapped
 * in FaxCallback, to PurchaseSyncListener. That listener posts a PurchaseTask on error or a
 * DispatchTask on success to the UI thread. Failures other than user cancellation go to
 * CrashReporter and are shown to the user.
 */
package app.purchase

import app.billing.BillingManager
import app.callbacks.DispatchTask
import app.callbacks.FaxCallback
import app.crash.CrashReporter
import app.ui.PurchaseTask
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.revenuecat.purchases.Purchases
import si.evlarix.faxapp.ui.purchase.PurchaseActivity

class PurchaseListener(private val activity: PurchaseActivity) :
    BillingManager.PurchaseCallback {

    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        if (purchases.isNullOrEmpty()) {
            return
        }

        // Only the first purchase is handled; any further entries are ignored.
        val purchase = purchases[0]
        val billingManager = activity.billingManager
        val purchaseToken = purchase.purchaseToken
        val syncListener = PurchaseSyncListener(activity, purchase)
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingManager.billingClient.acknowledgePurchase(
            acknowledgeParams,
            FaxCallback(8, syncListener)
        )
        // Called without waiting for the acknowledge result.
        Purchases.sharedInstance.syncPurchases()
    }

    class PurchaseSyncListener(
        private val activity: PurchaseActivity,
        private val purchase: Purchase
    ) : BillingManager.AcknowledgeCallback {

        override fun onError(message: String) {
            activity.runOnUiThread(PurchaseTask(message, 5, activity))
        }

        override fun onSuccess() {
            activity.runOnUiThread(DispatchTask(activity, 4, purchase))
        }
    }

    override fun onPurchaseFailed(responseCode: Int, message: String) {
        // A user cancellation is dropped silently, with no report and no message.
        if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            CrashReporter.getInstance().report(Exception("purchaseFailed $responseCode $message"))
            PurchaseActivity.showPurchaseError(message, activity)
        }
    }
}
