/*
 * Copies three fields at construction; only the purchase's first product id is kept, and an empty
 * product list throws.
 */
package app.billing

import com.android.billingclient.api.Purchase

/** The parts of a store purchase that the backend links to the user's account. */
class PurchaseData(purchase: Purchase) {
    val productId: String = purchase.products[0]
    val purchaseToken: String = purchase.purchaseToken
    val packageName: String = purchase.packageName
}
