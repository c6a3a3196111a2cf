/*
 * Holds a list of purchase tokens and moves it through an Android Parcel as a string list, written
 * by writeToParcel and rebuilt by Creator.
 */
package si.evlarix.api.models.requests

import android.os.Parcel
import android.os.Parcelable

data class LoginWithReceiptsRequest(val purchaseTokens: List<String>) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(purchaseTokens)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginWithReceiptsRequest> = Creator()
    }

    class Creator : Parcelable.Creator<LoginWithReceiptsRequest> {
        override fun createFromParcel(parcel: Parcel): LoginWithReceiptsRequest {
            // createStringArrayList builds a new ArrayList, and an empty list comes back empty; if
            // the parcel holds a null list, the !! throws.
            return LoginWithReceiptsRequest(parcel.createStringArrayList()!!)
        }

        override fun newArray(size: Int): Array<LoginWithReceiptsRequest?> {
            return arrayOfNulls(size)
        }
    }
}
