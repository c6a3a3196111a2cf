/*
 * Purchase-history callback for the splash screen. It does no work itself: it posts a
 * PurchaseHistoryRunnable carrying the records and the flag to the activity's UI thread, where
 * navigation and LiveData observation are allowed.
 */
package app.ui.common

import app.billing.BillingManager
import com.android.billingclient.api.PurchaseHistoryRecord
import si.evlarix.faxapp.ui.SplashActivity

class PurchaseHistoryListener(private val activity: SplashActivity) :
    BillingManager.PurchaseHistoryCallback {
    override fun onPurchaseHistory(
        purchaseHistoryRecordList: List<PurchaseHistoryRecord>,
        obfuscatedAccountIdsIncluded: Boolean
    ) {
        activity.runOnUiThread(
            PurchaseHistoryRunnable(
                obfuscatedAccountIdsIncluded,
                purchaseHistoryRecordList,
                activity
            )
        )
    }
}
