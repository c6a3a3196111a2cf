/*
 * Carries login credentials plus an optional Google purchase through an Android Parcel.
 * writeToParcel writes username, password, a presence flag and then the purchase's own fields.
 * Creator.createFromParcel reads them back in that same order, so the two sides must change
 * together.
 */
package si.evlarix.api.models.requests

import android.os.Parcel
import android.os.Parcelable
import si.evlarix.api.models.data.GooglePurchase

data class AuthorizeRequest(val username: String,
                            val password: String,
                            val google_purchase: GooglePurchase?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
        parcel.writeString(password)
        // A leading 0 marks a missing purchase, 1 a present one
        if (google_purchase == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            google_purchase.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthorizeRequest> = Creator()
    }

    class Creator : Parcelable.Creator<AuthorizeRequest> {
        override fun createFromParcel(parcel: Parcel): AuthorizeRequest {
            // The flag decides whether GooglePurchase.CREATOR reads the following data; a 0 yields
            // null and nothing more is read for the purchase.
            return AuthorizeRequest(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else GooglePurchase.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<AuthorizeRequest?> {
            return arrayOfNulls(size)
        }
    }
}
