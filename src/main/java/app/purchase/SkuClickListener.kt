/*
 * Click listener that passes one fixed product's skuId to its PurchaseOneFragment's
 * setSelectedOption on each tap.
 */
package app.purchase

import android.view.View
import app.billing.ProductDetails

class SkuClickListener(
        val owner: PurchaseOneFragment,
        val productData: ProductDetails
) : View.OnClickListener {

    override fun onClick(view: View) {
        owner.let {
            it.setSelectedOption(productData.skuId)
        }
    }
}
