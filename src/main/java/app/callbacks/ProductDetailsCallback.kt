/*
 * Bundles three callback roles chosen by the interface the caller invokes. One handles a billing
 * product-details response by refreshing the billing manager's product cache and notifying its
 * callback. Another continues a task by starting a remote-config fetch with the given headers. The
 * last, a call whose branch `kind` picks, either queries the repository's event store or records
 * dropped-entry counts in its metrics.
 */
package app.callbacks

import app.billing.BillingManager
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.android.billingclient.api.ProductDetailsResponseListener
import app.metrics.DropRecord
import app.query.ProductQuery
import app.sync.SyncGuard
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler

class ProductDetailsCallback(val owner: Any?, val kind: Int, val extra: Any?) :
    SyncGuard.ResultSource, Continuation<Any?, Any?>, ProductDetailsResponseListener {
    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        val billingManager = owner as BillingManager
        val callback = extra as BillingManager.SkuDetailsCallback
        // Any code other than OK goes to onError with only the debug message.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A non-empty result replaces the manager's cached product list before the callback
            // runs, so the callback sees the new cache. An empty result leaves the previous cache
            // as it was.
            if (productDetailsList.isNotEmpty()) {
                productDetailsList.toString()
                val productDetails = billingManager.productDetails
                productDetails.clear()
                productDetails.addAll(productDetailsList)
                callback.onProductDetails(productDetailsList)
            } else {
                callback.onProductDetails(emptyList())
            }
        } else {
            callback.onError(billingResult.debugMessage)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        val configFetchHandler = owner as ConfigFetchHandler
        val headers = extra as Map<*, *>
        // The previous task, zero and the headers are passed on; the task this returns becomes the
        // continuation's result.
        return configFetchHandler.fetchIfCacheExpiredAndNotThrottled(task, 0L, headers as Map<String, String>)
    }

    override fun call(): Any? {
        when (kind) {
            // Kind 0 returns the event store's answer for the query; every other kind records
            // drops and returns null.
            0 -> {
                val billingRepository = owner as BillingRepository
                val productQuery = extra as ProductQuery
                return billingRepository.eventStore.checkFor(productQuery)
            }

            // Records each entry's count as dropped because of an invalid payload.
            else -> {
                val billingRepository = owner as BillingRepository
                val counts = extra as Map<*, *>
                // Each entry becomes one drop record. For example {"x": 3} yields recordDropped(3,
                // INVALID_PAYLOD, "x"). Keys must be Strings and values Ints, or the casts throw.
                for (entry in counts.entries) {
                    val count = (entry.value as Int).toLong()
                    val reason = DropRecord.Reason.INVALID_PAYLOD
                    val source = entry.key as String
                    billingRepository.metrics.recordDropped(count, reason, source)
                }
                return null
            }
        }
    }
}
