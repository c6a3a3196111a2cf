/*
 * Suspends while the splash view model's API registers a push token, sent with the stored auth
 * header and a fixed package identifier; the call's result is neither returned nor checked.
 */
package app.ui.common

import app.flow.AppPrefs
import si.evlarix.api.models.requests.PushTokenRequest
import si.evlarix.faxapp.ui.SplashActivity

suspend fun pushToken(splashActivity: SplashActivity, token: String) {
    val viewModel = splashActivity.viewModel.value
    val authHeader = AppPrefs.authHeader
    val bundleIdPackage = "com.example.faxapp"
    val body = PushTokenRequest(bundleIdPackage, token)
    viewModel.api.registerPushToken(authHeader, body)
}
