package app.login

import app.billing.BillingManager
import app.callbacks.DispatchTask
import app.flow.AppPrefs
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import si.evlarix.api.models.requests.PushTokenRequest
import si.evlarix.faxapp.ui.login.LoginActivity

internal class LoginPurchaseCallback(private val activity: LoginActivity) :
    BillingManager.PurchasesCallback {
    override fun onPurchasesFetched(list: List<Purchase>) {
        // runOnUiThread runs DispatchTask at once on the main thread, otherwise posts it there.
        activity.runOnUiThread(
            DispatchTask(
                list,
                3,
                activity,
            ),
        )
    }
}

/**
 * Launched in the activity's lifecycleScope, so destroying the activity cancels it; the response
 * is discarded.
 */
internal fun LoginPushTokenJob(activity: LoginActivity, token: String): suspend CoroutineScope.() -> Unit = {
    with(activity) {
        viewModel.authApi.pushToken(
            AppPrefs.authHeader,
            PushTokenRequest("com.topapp.faxapp", token),
        )
    }
}
