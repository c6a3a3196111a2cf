// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which no
// registry here serves. It answers unpaid: the store holds no products, purchases or history, and a
// billing flow ends with USER_CANCELED, unless a test's own call fills BillingClient.TestStore.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class BillingClient private constructor(private val purchasesUpdatedListener: PurchasesUpdatedListener?) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var ready = false

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor(@Suppress("unused") private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }
        fun enablePendingPurchases(): Builder = this
        fun build(): BillingClient = BillingClient(listener)
    }

    /**
     * What the stand-in store holds for this device. Only tests write here; the app never does, so
     * a run of the app is unpaid.
     */
    object TestStore {
        /** The products the store offers. */
        @JvmField val products = mutableListOf<ProductDetails>()
        /** The purchases the user owns. */
        @JvmField val purchases = mutableListOf<Purchase>()
        /** Every purchase the user has made, also expired ones. */
        @JvmField val history = mutableListOf<PurchaseHistoryRecord>()
        /** True: a billing flow buys its product; false: the user cancels it. */
        @JvmField var completePurchases = false

        @JvmStatic
        fun reset() {
            products.clear(); purchases.clear(); history.clear(); completePurchases = false
        }

        internal fun typeOf(productId: String) =
            products.firstOrNull { it.productId == productId }?.productType ?: ProductType.SUBS
    }

    val isReady: Boolean get() = ready

    fun startConnection(listener: BillingClientStateListener) {
        mainHandler.post {
            ready = true
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, ""))
        }
    }

    fun endConnection() {
        ready = false
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        answer { result ->
            val found = if (!ready) emptyList() else TestStore.products.filter { details ->
                params.productList.any { it.productId == details.productId && it.productType == details.productType }
            }
            listener.onProductDetailsResponse(result, found)
        }
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        answer { result ->
            val owned = if (!ready) emptyList() else
                TestStore.purchases.filter { TestStore.typeOf(it.products[0]) == params.productType }
            listener.onQueryPurchasesResponse(result, owned)
        }
    }

    fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) {
        answer { result ->
            val records = if (!ready) null else
                TestStore.history.filter { TestStore.typeOf(it.products[0]) == params.productType }
            listener.onPurchaseHistoryResponse(result, records)
        }
    }

    /** Shows the store's purchase sheet; the result reaches the PurchasesUpdatedListener. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!ready) return BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.")
        val details = params.productDetailsParamsList[0].productDetails
        mainHandler.post {
            if (!TestStore.completePurchases) {
                purchasesUpdatedListener?.onPurchasesUpdated(
                    BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null)
                return@post
            }
            val json = JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", activity.packageName)
                .put("productIds", JSONArray(listOf(details.productId)))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("quantity", 1)
                .put("autoRenewing", details.productType == ProductType.SUBS)
                .put("acknowledged", false)
                .toString()
            val purchase = Purchase(json, "")
            TestStore.purchases.add(purchase)
            TestStore.history.add(PurchaseHistoryRecord(json, ""))
            purchasesUpdatedListener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK, ""), listOf(purchase))
        }
        return BillingResult(BillingResponseCode.OK, "")
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        answer { result ->
            val index = TestStore.purchases.indexOfFirst { it.purchaseToken == params.purchaseToken }
            if (ready && index >= 0) {
                val owned = TestStore.purchases[index]
                TestStore.purchases[index] =
                    Purchase(JSONObject(owned.originalJson).put("acknowledged", true).toString(), owned.signature)
            }
            listener.onAcknowledgePurchaseResponse(
                if (ready && index < 0) BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.")
                else result)
        }
    }

    /** Answers on the main thread, as the real client does; a closed connection answers SERVICE_DISCONNECTED. */
    private fun answer(block: (BillingResult) -> Unit) {
        mainHandler.post {
            block(if (ready) BillingResult(BillingResponseCode.OK, "")
                  else BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."))
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: List<PurchaseHistoryRecord>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
