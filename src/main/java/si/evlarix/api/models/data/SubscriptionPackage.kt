/*
 * Describes a package by bundle id, SKU and page count, parceled as two strings followed by an
 * int. Subscription writes it inline inside its own parcel.
 */
package si.evlarix.api.models.data

import android.os.Parcel
import android.os.Parcelable

data class SubscriptionPackage(
  val bundle_id: String,
  val sku: String,
  val pages: Int
) : Parcelable {

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(bundle_id)
    out.writeString(sku)
    out.writeInt(pages)
  }

  override fun describeContents(): Int = 0

  class Creator : Parcelable.Creator<SubscriptionPackage> {

    /**
     * The read order must match writeToParcel exactly. Otherwise an enclosing Subscription would
     * read its valid_from and valid_to strings from the wrong position.
     */
    override fun createFromParcel(parcel: Parcel) = SubscriptionPackage(
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readInt()
    )

    override fun newArray(size: Int) = arrayOfNulls<SubscriptionPackage>(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SubscriptionPackage> = SubscriptionPackage.Creator()
  }
}
