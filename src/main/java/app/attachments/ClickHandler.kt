package app.attachments

import android.view.View
import app.billing.ProductDetails
import app.purchase.PurchaseTwoFragment

class ClickHandler(val target: Any?, val kind: Int, val payload: Any?) :
  View.OnClickListener {
  override fun onClick(v: View?) {
    // kind decides the casts. 0 expects a ViewHolder and a String path; anything else expects
    // PurchaseTwoFragment and ProductDetails.
    when (kind) {
      0 -> {
        val holder = target as AddedDocumentsAdapter.ViewHolder
        val uri = payload as String
        holder.onImageClick(uri)
      }
      else -> {
        val fragment = target as PurchaseTwoFragment
        val product = payload as ProductDetails
        fragment.setSelectedOption(product.productId)
      }
    }
  }
}
