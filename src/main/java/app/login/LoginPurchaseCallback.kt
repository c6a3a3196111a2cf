package app.login

import androidx.lifecycle.lifecycleScope
import app.billing.BillingManager
import app.flow.AppPrefs
import app.ui.PurchaseTask
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.launch
import si.evlarix.api.models.requests.PushTokenRequest
import si.evlarix.faxapp.ui.login.LoginActivity

internal class LoginPurchaseCallback(private val activity: LoginActivity) :
    BillingManager.PurchasesCallback {
    override fun onPurchasesFetched(list: List<Purchase>) {
        // runOnUiThread runs PurchaseTask at once on the main thread, otherwise posts it there.
        activity.runOnUiThread(
            PurchaseTask(
                list,
                3,
                activity,
            ),
        )
    }

    /**
     * Runs in the activity's lifecycleScope, so destroying the activity cancels it; the response
     * is discarded.
     */
    internal fun LoginPushTokenJob(token: String) = with(activity) {
        lifecycleScope.launch {
            viewModel.authApi.pushToken(
                AppPrefs.authHeader,
                PushTokenRequest("com.topapp.faxapp", token),
            )
        }
    }
}
