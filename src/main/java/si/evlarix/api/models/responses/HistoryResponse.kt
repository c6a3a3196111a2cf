/*
 * Describes one fax history entry, with its recipient number, file, page count, status and
 * timestamps, and writes it to a Parcel field by field so it can be passed between Android
 * components.
 */
package si.evlarix.api.models.responses

import android.os.Parcel
import android.os.Parcelable

data class HistoryResponse(
    val id: Int = 0,
    val to_number: String?,
    val delete_after_sent: Boolean = false,
    val file: String?,
    val filename: String?,
    val num_of_pages: Int?,
    val status: FaxStatus?,
    val created_at: String?,
    val updated_at: String?,
    val user: Int?
) : Parcelable {
    /**
     * Mirrors the order in writeToParcel exactly; each nullable Int and the status are preceded by
     * a 1/0 flag, and the value is read only when the flag is non-zero, so a missing value takes
     * one int instead of two.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        if(parcel.readInt() == 0)null else parcel.readInt(),
        if(parcel.readInt() == 0)null else FaxStatus.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        if(parcel.readInt() == 0)null else parcel.readInt()
    )


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(to_number)
        parcel.writeInt(if(delete_after_sent) 1 else 0)
        parcel.writeString(file)
        parcel.writeString(filename)
        parcel.writeInt(if(num_of_pages != null) 1 else 0)
        num_of_pages?.let { parcel.writeInt(it) }
        parcel.writeInt(if(status != null) 1 else 0)
        // Status travels as its enum constant name and comes back through FaxStatus.valueOf, which
        // throws if the name matches no constant.
        status?.let { parcel.writeString(it.name) }
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        parcel.writeInt(if(user != null) 1 else 0)
        user?.let { parcel.writeInt(user) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<HistoryResponse> {
        override fun createFromParcel(parcel: Parcel): HistoryResponse {
            return HistoryResponse(parcel)
        }

        override fun newArray(size: Int): Array<HistoryResponse?> = arrayOfNulls(size)
    }
}
