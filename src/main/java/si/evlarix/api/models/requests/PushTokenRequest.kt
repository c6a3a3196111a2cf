/*
 * Pairs an app id with an FCM token and parcels them as two strings.
 */
package si.evlarix.api.models.requests

import android.os.Parcel
import android.os.Parcelable

data class PushTokenRequest(val app_id: String, val fcm_token: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(app_id)
        parcel.writeString(fcm_token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushTokenRequest> = Creator()
    }

    class Creator : Parcelable.Creator<PushTokenRequest> {
        override fun createFromParcel(parcel: Parcel): PushTokenRequest {
            // Reads app_id and then fcm_token, in the order writeToParcel wrote them; swapping the
            // order on either side would silently exchange the two values, and a null string
            // throws at the !!.
            return PushTokenRequest(
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PushTokenRequest?> {
            return arrayOfNulls(size)
        }
    }
}
