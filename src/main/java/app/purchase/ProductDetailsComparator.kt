/*
 * Sorts by ascending priceMicros; products with equal prices compare as 0, so a stable sort keeps
 * their order.
 */
package app.purchase

import app.billing.ProductDetails

/** Orders the plans from the cheapest to the dearest (weekly, monthly, yearly). */
class ProductDetailsComparator : Comparator<ProductDetails> {
    override fun compare(first: ProductDetails, second: ProductDetails): Int =
        first.priceMicros.compareTo(second.priceMicros)
}
