// Stand-ins for Google Play Billing's Purchase and PurchaseHistoryRecord
// (com.android.billingclient:billing): read from the purchase JSON the store signs, as the real ones.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    val packageName: String get() = json.optString("packageName")
    val products: List<String> get() = productsOf(json)
    val purchaseTime: Long get() = json.optLong("purchaseTime")
    val purchaseToken: String get() = json.optString("token", json.optString("purchaseToken"))
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged", true)
    val isAutoRenewing: Boolean get() = json.optBoolean("autoRenewing")

    /** The JSON keeps the store's own state, where 4 means pending. */
    val purchaseState: Int
        get() = if (json.optInt("purchaseState", 1) == 4) PurchaseState.PENDING else PurchaseState.PURCHASED

    override fun toString() = "Purchase. Json: $originalJson"
}

class PurchaseHistoryRecord(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    val products: List<String> get() = productsOf(json)
    val purchaseToken: String get() = json.optString("token", json.optString("purchaseToken"))

    override fun toString() = "PurchaseHistoryRecord. Json: $originalJson"
}

private fun productsOf(json: JSONObject): List<String> {
    val ids = json.optJSONArray("productIds")
        ?: return listOfNotNull(json.optString("productId").ifEmpty { null })
    return (0 until ids.length()).map { ids.getString(it) }
}
