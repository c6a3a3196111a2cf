/*
 * Decides what the main screen does once billing purchases are fetched. With no purchase it opens
 * the purchase screen, and with no stored login it opens registration. Otherwise it asks the
 * server for the user: a user with a subscription goes straight to onSaveLast, and any other user
 * gets the purchase linked through linkActivePaymentWithCurrentUser in a nested coroutine. Loading
 * is switched on before each network call and off when its answer or an IO failure arrives.
 */
package app.flow

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import si.evlarix.api.models.data.GooglePurchase
import si.evlarix.api.models.data.UserModel
import si.evlarix.faxapp.ui.login.RegisterActivity
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.purchase.PurchaseActivity
import app.api.PaymentApi
import app.billing.BillingManager
import app.billing.PurchaseData

class PurchasesFetchedListener(
    val activity: MainActivity,
    val onLoading: ((Boolean) -> Unit)?,
    val paymentApi: PaymentApi,
    val onSaveLast: () -> Unit,
    val onShowToast: (String) -> Unit
) : BillingManager.PurchasesCallback {
    override fun onPurchasesFetched(purchases: List<Purchase>) {
        // Only the first purchase is used; any further purchases in the list are ignored.
        val entitlement =
            if (purchases.isNotEmpty()) PurchaseData(purchases[0]) else null

        when {
            entitlement == null -> {
                val i = Intent(activity, PurchaseActivity::class.java)
                activity.startActivity(i)
            }

            // Being logged in means both a token and an e-mail address are stored.
            !AppPrefs.isLoggedIn -> {
                val i = Intent(activity, RegisterActivity::class.java)
                activity.startActivity(i)
            }

            else -> {
                onLoading?.invoke(true)

                val scope = activity.lifecycleScope
                // Tied to the activity's lifecycle, so the request stops if the activity is
                // destroyed.
                scope.launch(Dispatchers.Main) {
                    val headers = AppPrefs.authHeader
                    val getResponse = try {
                        paymentApi.getUser(headers)
                    } catch (e: IOException) {
                        // No answer from the server: loading is cleared and the failure is shown.
                        onLoading?.invoke(false)
                        onShowToast.invoke(e.message ?: e.toString())
                        return@launch
                    }

                    onLoading?.invoke(false)
                    if (getResponse.isSuccessful) {
                        val user: UserModel? = getResponse.body()
                        // A null body counts as having no subscription, so it also leads to
                        // linking.
                        if (user?.subscription != null) {
                            // User already has an active subscription
                            onSaveLast()
                        } else {
                            // Associate the active purchase with the user's account
                            onLoading?.invoke(true)
                            val googlePurchase = GooglePurchase(
                                entitlement.packageName,
                                entitlement.productId,
                                entitlement.purchaseToken
                            )
                            // Linking runs in its own coroutine in the same scope; loading was
                            // switched back on just above and is cleared inside the linking
                            // function.
                            scope.launch(Dispatchers.Main) {
                                linkActivePaymentWithCurrentUser(
                                    paymentApi,
                                    googlePurchase, onLoading,
                                    onSaveLast, onShowToast
                                )
                            }
                        }
                    } else {
                        // Failed to fetch user profile
                        onShowToast.invoke(getResponse.message())
                    }
                }
            }
        }
    }
}
