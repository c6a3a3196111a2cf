/*
 * Wraps a single purchase token so it can be written to and restored from an Android Parcel as one
 * string.
 */
package si.evlarix.api.models.requests

import android.os.Parcel
import android.os.Parcelable

data class LoginWithReceiptRequest(val purchaseToken: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(purchaseToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginWithReceiptRequest> = Creator()
    }

    class Creator : Parcelable.Creator<LoginWithReceiptRequest> {
        override fun createFromParcel(parcel: Parcel): LoginWithReceiptRequest {
            // purchaseToken is non-null, so a null string in the parcel makes the !! throw instead
            // of building the object.
            return LoginWithReceiptRequest(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LoginWithReceiptRequest?> {
            return arrayOfNulls(size)
        }
    }
}
