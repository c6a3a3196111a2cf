// Stand-in for RevenueCat's BillingWrapper (com.revenuecat.purchases.google): the Play Billing
// connection that RevenueCat keeps.
package com.revenuecat.purchases.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class BillingWrapper(val billingClient: BillingClient) {

    /** Connects the billing client unless it is connected already. */
    fun startConnection() {
        if (billingClient.isReady) return
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            // No reconnect; RevenueCat retries the connection with exponential backoff.
            override fun onBillingServiceDisconnected() {}
        })
    }
}
