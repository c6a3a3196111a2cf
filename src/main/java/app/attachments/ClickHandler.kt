package app.attachments

import android.view.View
import app.billing.ProductDetails as ProductData
import app.purchase.PurchaseTwoFragment

class ClickHandler(val target: Any?, val kind: Int, val payload: Any?) :
  View.OnClickListener {
  override fun onClick(v: View?) {
    // kind decides the casts. 0 expects a ViewHolder and a String path; anything else expects
    // PurchaseTwoFragment and ProductData.
    when (kind) {
      0 -> {
        val holder = target as AddedDocumentsAdapter.ViewHolder
        val uri = payload as String
        holder.onImageClick(uri)
      }
      else -> {
        val f = target as PurchaseTwoFragment
        val product = payload as ProductData
        f.setSelectedOption(product.productId)
      }
    }
  }
}
