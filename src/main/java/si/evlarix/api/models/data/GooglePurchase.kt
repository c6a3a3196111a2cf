/*
 * Holds a purchase's bundle id, SKU and token, and lets Android pass it as a Parcelable. The three
 * strings are written in a fixed order and read back in that same order.
 */
package si.evlarix.api.models.data

import android.os.Parcel
import android.os.Parcelable

data class GooglePurchase(
  val bundle_id: String,
  val sku: String,
  val purchase_token: String
) : Parcelable {

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(bundle_id)
    out.writeString(sku)
    out.writeString(purchase_token)
  }

  override fun describeContents(): Int = 0

  class Creator : Parcelable.Creator<GooglePurchase> {

    /**
     * Reads follow the order used in writeToParcel. A null string in the parcel makes the !! throw
     * a NullPointerException.
     */
    override fun createFromParcel(parcel: Parcel) = GooglePurchase(
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!
    )

    override fun newArray(size: Int) = arrayOfNulls<GooglePurchase>(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<GooglePurchase> = GooglePurchase.Creator()
  }
}
