package app.purchase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.api.ApiClient
import app.api.PurchaseApi
import app.flow.AppPrefs
import si.evlarix.api.models.data.GooglePurchase

/** ViewModel for talking to the REST API as it concerns purchases. */
class PurchaseViewModel : ViewModel() {
    val api: PurchaseApi = ApiClient.getInstance().create(PurchaseApi::class.java)

    /**
     * Send [purchase] to the purchase API and emit the response.
     */
    fun makePurchaseRequest(purchase: GooglePurchase) = liveData {
        // The request runs when the returned LiveData first gets an active observer, and the auth
        // header is read then.
        val sendPurchaseResponse = api.sendPurchase(AppPrefs.authHeader, purchase)
        emit(sendPurchaseResponse)
    }
}
