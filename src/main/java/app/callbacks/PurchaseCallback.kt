/*
 * Acts as two callbacks whose fields change meaning with the interface used. For a purchase query
 * response the fields are a product-type string and a purchases callback. For `call` they hold a
 * repository and a product query whose pending data is loaded.
 */
package app.callbacks

import app.billing.BillingManager
import com.android.billingclient.api.PurchasesResponseListener
import app.query.ProductQuery
import app.sync.SyncGuard
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * Shared callback: delivers purchase query results, or reads pending data from the repository.
 */
class PurchaseCallback(val skuType: Any?, val listener: Any?) : SyncGuard.ResultSource, PurchasesResponseListener {

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchaseList: List<Purchase>) {
        // The type string is only cast here; it does not affect what is delivered.
        val skuTypeString = skuType as String
        val purchasesCallback = listener as BillingManager.PurchasesCallback
        // An empty result is reported as an empty list.
        if (purchaseList.isNotEmpty()) {
            purchaseList.toString()
            purchasesCallback.onPurchasesFetched(purchaseList)
        } else {
            purchasesCallback.onPurchasesFetched(emptyList())
        }
    }

    override fun call(): Any? {
        // Here the two fields hold the repository and the query instead of the type and listener
        // their names suggest.
        val billingRepository = skuType as BillingRepository
        val productQuery = listener as ProductQuery
        return billingRepository.eventStore.loadFor(productQuery)
    }
}
