/*
 * Describes a fax job (destination number, pdf string, file name and whether the file is deleted
 * after sending) and round-trips it through an Android Parcel.
 */
package si.evlarix.api.models.requests

import android.os.Parcel
import android.os.Parcelable

data class SendFaxRequest(val to_number: String = "", val pdf: String = "", val delete_file_on_send: Boolean = false, val file_name: String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(to_number)
        parcel.writeString(pdf)
        // The flag is written as an int: true becomes 1 and false 0, and the reader treats any
        // non-zero value as true.
        parcel.writeInt(if (delete_file_on_send) 1 else 0)
        // file_name is the only nullable field, and writeString and readString pass null through,
        // so it needs no presence flag.
        parcel.writeString(file_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SendFaxRequest> = Creator()
    }

    class Creator : Parcelable.Creator<SendFaxRequest> {
        override fun createFromParcel(parcel: Parcel): SendFaxRequest {
            return SendFaxRequest(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<SendFaxRequest?> {
            return arrayOfNulls(size)
        }
    }
}
