/*
 * Passes product-detail results to PurchaseActivity's UI thread: loaded details go in a
 * PurchaseTask, and an error message goes in a TaskDispatcher. Neither method touches views
 * itself.
 */
package app.purchase

import app.billing.BillingManager
import app.dispatch.TaskDispatcher
import app.ui.PurchaseTask
import com.android.billingclient.api.ProductDetails
import si.evlarix.faxapp.ui.purchase.PurchaseActivity

class SkuDetailsListener(private val activity: PurchaseActivity) :
    BillingManager.SkuDetailsCallback {

    override fun onProductDetails(details: List<ProductDetails>) {
        activity.runOnUiThread(PurchaseTask(activity, 3, details))
    }

    override fun onError(message: String) {
        activity.runOnUiThread(TaskDispatcher(activity, 7, message))
    }
}
