/*
 * Suspends while it registers the given push token with the API, through the activity's view
 * model, using the stored auth header.
 */
package app.purchase

import app.flow.AppPrefs
import si.evlarix.api.models.requests.PushTokenRequest
import si.evlarix.faxapp.ui.purchase.PurchaseActivity

suspend fun sendPushToken(activity: PurchaseActivity, token: String) {
    activity.viewModel.value.api.registerPushToken(
        AppPrefs.authHeader,
        PushTokenRequest("com.example.app", token)
    )
}
