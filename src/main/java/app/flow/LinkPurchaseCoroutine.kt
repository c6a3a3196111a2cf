package app.flow

import si.evlarix.api.models.data.GooglePurchase
import app.api.PaymentApi
import java.io.IOException

/**
 * Sends [entitlement] to the server for the signed-in user, clears the loading
 * state and then reports either success or the server's error message.
 */
suspend fun linkActivePaymentWithCurrentUser(
    paymentApi: PaymentApi,
    entitlement: GooglePurchase,
    onLoading: ((Boolean) -> Unit)?,
    onSaveLast: () -> Unit,
    onShowToast: (String) -> Unit
) {
    val headers = AppPrefs.authHeader
    val response = try {
        paymentApi.linkPurchase(headers, entitlement)
    } catch (e: IOException) {
        // No answer from the server: loading is cleared and the failure is shown.
        onLoading?.invoke(false)
        onShowToast(e.message ?: e.toString())
        return
    }

    // Loading is turned off before either outcome is reported, so both callbacks see it cleared.
    onLoading?.invoke(false)

    // onSaveLast runs only for a successful response. Otherwise the response message is shown.
    if (response.isSuccessful) {
        onSaveLast()
    } else {
        // Display error message
        onShowToast(response.message())
    }
}
