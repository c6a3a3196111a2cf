/*
 * Holds a user's id, email, username, optional subscription and three optional balances, and
 * parcels them for Android. The three strings go first. Each nullable field is then preceded by an
 * int flag, 0 for null and 1 for present, followed by its value only when present. The reader
 * consumes each flag to decide whether to read a value.
 */
package si.evlarix.api.models.data

import android.os.Parcel
import android.os.Parcelable

data class UserModel(
  val id: String,
  val email: String,
  val username: String,
  val subscription: Subscription?,
  val balance: Int?,
  val pending_balance: Int?,
  val available_balance: Int?
) : Parcelable {

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(id)
    out.writeString(email)
    out.writeString(username)
    // A null subscription writes only the flag 0. Otherwise it writes 1 followed by the nested
    // Subscription fields, so reader and writer stay aligned.
    if (subscription == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      subscription.writeToParcel(out, flags)
    }
    if (balance == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      out.writeInt(balance)
    }
    if (pending_balance == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      out.writeInt(pending_balance)
    }
    if (available_balance == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      out.writeInt(available_balance)
    }
  }

  override fun describeContents(): Int = 0

  class Creator : Parcelable.Creator<UserModel> {

    /**
     * Kotlin evaluates arguments left to right, so each flag read is followed immediately by its
     * matching value read. For example, a parcel holding 1 then 250 for balance yields 250, while
     * a 0 yields null with no value consumed.
     */
    override fun createFromParcel(parcel: Parcel) = UserModel(
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      if (parcel.readInt() == 0) null else Subscription.CREATOR.createFromParcel(parcel),
      if (parcel.readInt() == 0) null else parcel.readInt(),
      if (parcel.readInt() == 0) null else parcel.readInt(),
      if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun newArray(size: Int) = arrayOfNulls<UserModel>(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UserModel> = UserModel.Creator()
  }
}
