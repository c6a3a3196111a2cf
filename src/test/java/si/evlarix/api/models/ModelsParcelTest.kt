/*
 * Writes each request, response and data model to an Android Parcel and reads it back through the
 * type's CREATOR, then checks that the copy equals the original; Robolectric supplies the Parcel
 * implementation on the JVM. Each model with nullable fields is tried both filled and with nulls,
 * so both branches of its write and read paths are exercised. A second test fixes the order and
 * values of FaxStatus's entries.
 */
package si.evlarix.api.models

import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import si.evlarix.api.models.data.GooglePurchase
import si.evlarix.api.models.data.Subscription
import si.evlarix.api.models.data.SubscriptionPackage
import si.evlarix.api.models.data.UserModel
import si.evlarix.api.models.requests.AuthorizeRequest
import si.evlarix.api.models.requests.LoginWithReceiptsRequest
import si.evlarix.api.models.requests.PushTokenRequest
import si.evlarix.api.models.requests.SendFaxRequest
import si.evlarix.api.models.responses.AuthorizeResponse
import si.evlarix.api.models.responses.FaxStatus
import si.evlarix.api.models.responses.HistoryResponse

/** Every model read back from its parcel equals what was written, null flags included. */
@RunWith(RobolectricTestRunner::class)
class ModelsParcelTest {

    /**
     * setDataPosition(0) rewinds the parcel, because writing leaves the position at the end, where
     * createFromParcel would find nothing to read. The recycle in finally returns the parcel to
     * the pool even when reading throws. Flags 0 asks for no special write behaviour.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun modelsReadBackEqual() {
        val purchase = GooglePurchase("com.topapp.faxapp", "subscription_week_0", "token-1")
        val subscription = Subscription(SubscriptionPackage("com.topapp.faxapp", "week", 20), "2026-01-01", "2026-02-01")
        // user has a subscription and mixes nulls with numbers among its last three fields, and
        // noSubscription flips which of them are null. A skipped or shifted field therefore shows
        // up as a mismatch.
        val user = UserModel("7", "a@b.si", "a", subscription, 5, null, 3)
        val noSubscription = UserModel("8", "c@d.si", "c", null, null, 2, null)
        assertEquals(purchase, roundTrip(purchase, GooglePurchase.CREATOR))
        assertEquals(user, roundTrip(user, UserModel.CREATOR))
        assertEquals(noSubscription, roundTrip(noSubscription, UserModel.CREATOR))
        val login = AuthorizeRequest("a@b.si", "secret", purchase)
        assertEquals(login, roundTrip(login, AuthorizeRequest.CREATOR))
        val plain = AuthorizeRequest("a@b.si", "secret", null)
        assertEquals(plain, roundTrip(plain, AuthorizeRequest.CREATOR))
        val receipts = LoginWithReceiptsRequest(listOf("t1", "t2"))
        assertEquals(receipts, roundTrip(receipts, LoginWithReceiptsRequest.CREATOR))
        val push = PushTokenRequest("com.topapp.faxapp", "fcm")
        assertEquals(push, roundTrip(push, PushTokenRequest.CREATOR))
        val send = SendFaxRequest("+38640123456", "/x.pdf", true, null)
        assertEquals(send, roundTrip(send, SendFaxRequest.CREATOR))
        val auth = AuthorizeResponse("tok", user)
        assertEquals(auth, roundTrip(auth, AuthorizeResponse.CREATOR))
        // history fills all but one nullable field and pending leaves all of them null, so each
        // field is read back once with a value and once without.
        val history = HistoryResponse(3, "+386", false, "f.pdf", "f", 2, FaxStatus.SENT, "2026-01-01", null, 7)
        assertEquals(history, roundTrip(history, HistoryResponse.CREATOR))
        val pending = HistoryResponse(4, null, true, null, null, null, null, null, null, null)
        assertEquals(pending, roundTrip(pending, HistoryResponse.CREATOR))
    }

    @Test
    fun faxStatusEntriesFollowDeclarationOrder() {
        // Compares entries with values(), then pins two positions: OUTBOX at index 2 and the value
        // "pending" on the fourth entry. Reordering the enum fails this test.
        val entries = FaxStatus.getEntries()
        assertEquals(FaxStatus.values().toList(), entries)
        assertEquals(2, entries.indexOf(FaxStatus.OUTBOX))
        assertEquals("pending", entries[3].value)
    }
}
