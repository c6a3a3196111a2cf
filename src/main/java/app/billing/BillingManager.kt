/*
 * Every query goes through dispatch, which runs it at once on a ready client or first connects
 * through start, retrying a failed setup. Results come back on the billing library's listeners and
 * are translated into the callback interfaces declared here. Purchase-flow results arrive in
 * onPurchasesUpdated and go to purchaseCallback, which must be set before the flow begins or the
 * result is dropped.
 */
package app.billing

import android.app.Activity
import app.callbacks.ProductDetailsCallback
import app.callbacks.PurchaseCallback as PurchasesResponse
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails as StoreProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * The app's wrapper over the billing client of one activity: it connects the client, loads the
 * paywall's products, the user's purchases and purchase history, and hands the result of a
 * purchase flow to [purchaseCallback].
 */
class BillingManager(activity: Activity) : PurchasesUpdatedListener {

    /**
     * setListener(this) routes every purchase-flow result to onPurchasesUpdated.
     */
    val billingClient: BillingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /** The store's products of the last successful query; ProductDetailsCallback fills it. */
    val productDetails = ArrayList<StoreProductDetails>()

    /** Receives the result of the purchase flow that is running. */
    var purchaseCallback: PurchaseCallback? = null

    /** Runs [task] once the client is connected, connecting it first when needed. */
    fun dispatch(attempt: Int, task: Runnable) {
        // A disconnect leaves isReady false, so the next query reconnects here.
        if (billingClient.isReady) task.run() else start(attempt, task)
    }

    /**
     * Connects the client and then runs [onConnected]. A failed setup is tried again up to
     * [MAX_ATTEMPTS] times; after that [onConnected] runs anyway and its queries report the error.
     */
    fun start(attempt: Int, onConnected: Runnable) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Attempts count from 0: with MAX_ATTEMPTS at 3, failures at attempts 0 and 1
                // retry, and a failure at attempt 2 runs onConnected on a client that is not
                // ready.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK &&
                    attempt + 1 < MAX_ATTEMPTS
                ) {
                    // The retry calls start again from inside the listener with the same
                    // onConnected, so onConnected runs once, whichever attempt ends the loop.
                    start(attempt + 1, onConnected)
                } else {
                    onConnected.run()
                }
            }

            // Nothing reconnects at this point; dispatch reconnects on the next query.
            override fun onBillingServiceDisconnected() {}
        })
    }

    /** Loads the paywall's subscriptions into [productDetails] and reports them to [callback]. */
    fun queryProductDetails(callback: SkuDetailsCallback) = dispatch(0) {
        // Builds one Product entry per id, all of type SUBS, and sends them in a single query.
        val products = PRODUCT_IDS.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params, ProductDetailsCallback(this, 0, callback))
    }

    /** Reports the user's active subscriptions to [callback]. */
    fun queryPurchases(callback: PurchasesCallback) = dispatch(0) {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        // PurchasesResponse is the import alias of app.callbacks.PurchaseCallback, renamed so it
        // does not clash with this class's nested PurchaseCallback.
        billingClient.queryPurchasesAsync(
            params,
            PurchasesResponse(BillingClient.ProductType.SUBS, callback)
        )
    }

    /** Reports the user's subscription history to [callback], with whether the query succeeded. */
    fun queryPurchaseHistory(callback: PurchaseHistoryCallback) = dispatch(0) {
        val params = QueryPurchaseHistoryParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        // Null records become an empty list, and the boolean passed on says only whether the
        // response code was OK.
        billingClient.queryPurchaseHistoryAsync(params) { billingResult, records ->
            callback.onPurchaseHistory(
                records ?: emptyList(),
                billingResult.responseCode == BillingClient.BillingResponseCode.OK
            )
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // On OK, purchases may still be null and is passed on as it is; every other code, user
        // cancellation included, goes to onPurchaseFailed with the library's debug message.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            purchaseCallback?.onPurchasesUpdated(purchases)
        } else {
            purchaseCallback?.onPurchaseFailed(billingResult.responseCode, billingResult.debugMessage)
        }
    }

    interface SkuDetailsCallback {
        fun onProductDetails(details: List<StoreProductDetails>)
        fun onError(message: String)
    }

    interface PurchasesCallback {
        fun onPurchasesFetched(list: List<Purchase>)
    }

    interface PurchaseHistoryCallback {
        fun onPurchaseHistory(
            purchaseHistoryRecordList: List<PurchaseHistoryRecord>,
            obfuscatedAccountIdsIncluded: Boolean
        )
    }

    interface PurchaseCallback {
        fun onPurchasesUpdated(purchases: List<Purchase>?)
        fun onPurchaseFailed(responseCode: Int, message: String)
    }

    interface AcknowledgeCallback {
        fun onSuccess()
        fun onError(message: String)
    }

    /** Runs the work that waited for a billing sync (MultiCallbackHandler). */
    interface BillingListener {
        fun flushPending(): Any?
    }

    companion object {
        /**
         * The total number of connection tries per dispatch, the first one included.
         */
        const val MAX_ATTEMPTS = 3

        /** The subscriptions the paywall offers; the fallback products use the same ids. */
        val PRODUCT_IDS = listOf("subscription_week_0", "subscription_month1_0", "subscription_year_0")
    }
}
