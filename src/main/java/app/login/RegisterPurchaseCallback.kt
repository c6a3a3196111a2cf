/*
 * Passes fetched purchases to the register screen on the main thread. It also defines the
 * coroutine block that sends the device push token to the auth API with the current auth header
 * and a fixed package name.
 */
package app.login

import app.billing.BillingManager
import app.flow.AppPrefs
import app.ui.PurchaseTask
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import si.evlarix.api.models.requests.PushTokenRequest
import si.evlarix.faxapp.ui.login.RegisterActivity

internal class RegisterPurchaseCallback(private val activity: RegisterActivity) :
    BillingManager.PurchasesCallback {
    override fun onPurchasesFetched(list: List<Purchase>) {
        // runOnUiThread runs PurchaseTask at once if already on the main thread, otherwise it
        // posts the task there.
        activity.runOnUiThread(
            PurchaseTask(
                list,
                2,
                activity,
            ),
        )
    }
}

/**
 * Launched in the activity's lifecycleScope, so destroying the activity cancels it; the response
 * is discarded.
 */
internal fun RegisterPushTokenJob(activity: RegisterActivity, token: String): suspend CoroutineScope.() -> Unit = {
    with(activity) {
        // AppPrefs.authHeader is read when the block runs, not when the block is created.
        viewModel.authApi.pushToken(
            AppPrefs.authHeader,
            PushTokenRequest("com.topapp.faxapp", token),
        )
    }
}
