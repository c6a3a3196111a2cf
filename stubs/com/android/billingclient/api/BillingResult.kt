// Stand-in for Google Play Billing's BillingResult (com.android.billingclient:billing): a response
// code with its debug message.
package com.android.billingclient.api

class BillingResult(val responseCode: Int, val debugMessage: String)
