/*
 * Decides, on the splash screen's UI thread, whether to log in from purchase history. When the
 * boolean flag is false or there are no records, it moves straight on through navigateNext.
 * Otherwise it sends every record's purchase token to SplashViewModel.attemptLogin and leaves the
 * response to a CallbackDispatcher.
 */
package app.ui.common

import androidx.lifecycle.liveData
import app.callbacks2.CallbackDispatcher
import com.android.billingclient.api.PurchaseHistoryRecord
import si.evlarix.api.models.requests.LoginWithReceiptsRequest
import si.evlarix.api.models.responses.AuthorizeResponse
import si.evlarix.faxapp.ui.SplashActivity

class PurchaseHistoryRunnable(
    private val obfuscatedAccountIdsIncluded: Boolean,
    private val purchaseHistoryRecordList: List<PurchaseHistoryRecord>,
    private val activity: SplashActivity
) : Runnable {
    override fun run() {
        if (obfuscatedAccountIdsIncluded) {
            if (purchaseHistoryRecordList.isEmpty()) {
                activity.navigateNext()
            } else {
                // There is one token per record, in record order, with duplicates kept.
                val tokens: MutableList<String> = ArrayList()
                for (record in purchaseHistoryRecordList) {
                    tokens.add(record.purchaseToken)
                }
                val viewModel = activity.viewModel.value
                val loginWithReceiptsRequest = LoginWithReceiptsRequest(tokens)
                // The observer is tied to the splash activity and is removed when it is destroyed.
                // CallbackDispatcher kind 5 receives the single emitted response.
                liveData<AuthorizeResponse> {
                    // The liveData block starts once it is observed by an active owner, so the
                    // login call begins only after observe.
                    viewModel.attemptLogin(this, loginWithReceiptsRequest)
                }.observe(activity, CallbackDispatcher(5, activity))
            }
        } else {
            activity.navigateNext()
        }
    }
}
