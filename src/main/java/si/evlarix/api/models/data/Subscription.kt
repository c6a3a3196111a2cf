/*
 * Carries a subscription's package plus its start and end bounds as strings. The package is
 * written inline into the same parcel ahead of the two strings, so reading rebuilds it first
 * through SubscriptionPackage.CREATOR.
 */
package si.evlarix.api.models.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Subscription(
  @Json(name = "package") val packageName: SubscriptionPackage,
  val valid_from: String,
  val valid_to: String
) : Parcelable {

  override fun writeToParcel(out: Parcel, flags: Int) {
    // No presence flag is written here, because packageName is non-null. The nested fields come
    // first, and createFromParcel relies on that order.
    packageName.writeToParcel(out, flags)
    out.writeString(valid_from)
    out.writeString(valid_to)
  }

  override fun describeContents(): Int = 0

  class Creator : Parcelable.Creator<Subscription> {

    override fun createFromParcel(parcel: Parcel) = Subscription(
      SubscriptionPackage.CREATOR.createFromParcel(parcel),
      parcel.readString()!!,
      parcel.readString()!!
    )

    override fun newArray(size: Int) = arrayOfNulls<Subscription>(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Subscription> = Subscription.Creator()
  }
}
