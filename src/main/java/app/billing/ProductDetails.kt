/*
 * Built either from a store product through the secondary constructor or directly for fallbacks,
 * where price and description default to empty.
 */
package app.billing

import com.android.billingclient.api.ProductDetails as StoreProductDetails

/**
 * One paywall product: its store id, the price text shown to the user and the price in micros,
 * which orders the plans (ProductDetailsComparator). The fallback products carry only an id and an
 * ordering value, so their screens show the plan names without prices.
 */
class ProductDetails(
    val priceMicros: Long,
    val productId: String,
    val price: String = "",
    val description: String = "",
) {
    /** Takes the price of the first subscription offer's recurring (last) pricing phase. */
    constructor(details: StoreProductDetails) : this(
        details.recurringPhase()?.priceAmountMicros ?: 0L,
        details.productId,
        details.recurringPhase()?.formattedPrice ?: "",
        details.description,
    )

    /**
     * skuId and sku both return productId; they are aliases, not separate data.
     */
    val skuId: String get() = productId
    val sku: String get() = productId
}

/**
 * Null when the product has no offers or its first offer has no phases; the constructor then uses
 * 0 micros and an empty price.
 */
private fun StoreProductDetails.recurringPhase() =
    subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()
