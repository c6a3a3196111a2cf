/*
 * Holds the token and optional user returned by an authorization call, and flattens them into a
 * Parcel and back for passing between Android components.
 */
package si.evlarix.api.models.responses

import android.os.Parcel
import android.os.Parcelable
import si.evlarix.api.models.data.UserModel

data class AuthorizeResponse(val token: String = "", val user: UserModel? = null): Parcelable{

    /**
     * Must read in the same order writeToParcel writes: the token, then a 0/1 presence flag, then
     * the user only when that flag is 1.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else UserModel.CREATOR.createFromParcel(parcel))


    override fun writeToParcel(parcel: Parcel, flags: Int){
        parcel.writeString(token)
        if (user == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            user.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AuthorizeResponse> {
        override fun createFromParcel(parcel: Parcel): AuthorizeResponse = AuthorizeResponse(parcel)
        override fun newArray(size: Int): Array<AuthorizeResponse?> = arrayOfNulls(size)
    }
}
