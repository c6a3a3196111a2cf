/*
 * Runs one of several unrelated actions chosen by kind, casting owner and payload to whatever that
 * branch needs. Kind 0 delivers a value once to a holder and its waiting listener. Kind 1 runs a
 * Callable and passes its result or exception to a wrapper's outer completion. Kind 2 validates
 * the registration form and, when it is valid, sends an authorize request carrying the first
 * purchase. Kind 5 shows a purchase error, and every other kind turns store product details into a
 * sorted list and adds the purchase fragment named by the intent or the preferences.
 */
package app.ui

import android.view.View
import app.callbacks.FaxCallback
import app.flow.AppPrefs
import app.inject.ValueProvider
import app.login.RegisterRequestJob
import app.login.RegisterViewModel
import app.billing.ProductDetails
import app.purchase.ProductDetailsComparator
import app.purchase.PurchaseFourFragment
import app.purchase.PurchaseOneFragment
import app.purchase.PurchaseThreeFragment
import app.purchase.PurchaseTwoFragment
import app.tasks.TaskWrapper
import com.android.billingclient.api.Purchase
import com.topapp.faxapp.R
import si.evlarix.api.models.data.GooglePurchase
import si.evlarix.api.models.requests.AuthorizeRequest
import si.evlarix.faxapp.ui.login.RegisterActivity
import si.evlarix.faxapp.ui.purchase.PurchaseActivity
import java.util.concurrent.Callable
import java.util.regex.Pattern

/**
 * Runnable whose action is picked by kind; owner and payload are cast to the types that branch
 * expects.
 */
class PurchaseTask(
    @JvmField val owner: Any?,
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Stores the value once and hands it to the waiting listener
                val holder = owner as Holder
                val value = payload as ValueProvider
                // state is compared by identity with the Holder.EMPTY sentinel before the lock is
                // taken, so a second call finds state already set and throws.
                if (holder.state !== Holder.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // Clearing pending and setting state happen in one step under the holder's lock;
                // handle is called after the lock is released.
                val handler = synchronized(holder) {
                    val pending = holder.pending
                    holder.pending = null
                    holder.state = value
                    pending
                }
                // The listener runs outside the lock, so other threads using holder are not
                // blocked while it runs.
                handler!!.handle(value)
            }

            1 -> {
                val callable = owner as Callable<*>
                val inner = payload as TaskWrapper.Inner
                // The outer completion gets the return value, or the exception if call throws. The
                // exception is not rethrown, so run returns normally for any Exception.
                try {
                    val result = callable.call()
                    (inner as TaskWrapper.Runner).outer.setResult(result)
                } catch (ex: Exception) {
                    (inner as TaskWrapper.Runner).outer.setException(ex)
                }
            }

            2 -> {
                // Validates the registration form before sending the request
                val purchases = owner as List<Purchase>
                val screen = payload as RegisterActivity
                // Only the first purchase is used; an empty list still registers, just without a
                // purchase.
                val purchase: Purchase? = if (purchases.isNotEmpty()) purchases[0] else null
                var success = true
                // All three errors are cleared first so that a message from an earlier attempt
                // does not stay on a field that is now valid.
                screen.getBinding().emailLayout.setError(null)
                screen.getBinding().passwordLayout.setError(null)
                screen.getBinding().repeatPasswordLayout.setError(null)
                if (screen.getBinding().emailInput.text.toString().isBlank()) {
                    screen.getBinding().emailLayout.setError(
                        screen.getString(R.string.please_enter_email),
                    )
                    success = false
                } else {
                    val email: String = screen.getBinding().emailInput.text.toString()
                    val pattern: Pattern = Pattern.compile(
                        "^[A-Za-z](.*)([@]{1})(.{1,})(\\.)(.{1,})")
                    if (pattern.matcher(email).matches().not()) {
                        screen.getBinding().emailLayout.setError(
                            screen.getString(R.string.please_enter_email),
                        )
                        success = false
                    }
                }

                // No check returns early, so every invalid field shows its error at once.
                if (screen.getBinding().passwordInput.text.toString().isBlank()) {
                    screen.getBinding().passwordLayout.setError(
                        screen.getString(R.string.please_enter_password),
                    )
                    success = false
                }

                if (screen.getBinding().repeatPasswordInput.text.toString().isBlank()) {
                    screen.getBinding().repeatPasswordLayout.setError(
                        screen.getString(R.string.please_enter_password),
                    )
                    success = false
                }

                // This check runs even after the blank checks. With password "abc" and an empty
                // repeat, the blank-repeat message is replaced by the mismatch message; with both
                // empty, no mismatch is reported.
                if (screen.getBinding().passwordInput.text.toString() !=
                    screen.getBinding().repeatPasswordInput.text.toString()
                ) {
                    screen.getBinding().repeatPasswordLayout.setError(
                        screen.getString(R.string.passwords_dont_match),
                    )
                    success = false
                }

                if (success) {
                    var googlePurchase: GooglePurchase? = null
                    // Only the purchase's first product id is sent, together with its package name
                    // and token.
                    if (purchase != null) googlePurchase = GooglePurchase(
                        purchase.packageName,
                        purchase.products[0],
                        purchase.purchaseToken,
                    )
                    val login: String = screen.getBinding().emailInput.text.toString()
                    val pwd: String = screen.getBinding().passwordInput.text.toString()
                    val authReq: AuthorizeRequest = AuthorizeRequest(login, pwd, googlePurchase)
                    // Progress is shown before the request is made; this branch does not hide it
                    // again.
                    screen.getBinding().progressLayout.setVisibility(View.VISIBLE)
                    val viewModel: RegisterViewModel = screen.viewModelLazy.value
                    // Observing with screen as lifecycle owner ties delivery of the registration
                    // result to the activity's lifecycle.
                    RegisterRequestJob(viewModel, authReq).observe(
                        screen,
                        FaxCallback(9, screen),
                    )
                }
            }

            5 -> {
                // The purchase was not acknowledged: the message is shown as a purchase error
                PurchaseActivity.showPurchaseError(owner as String, payload as PurchaseActivity)
            }

            else -> {
                // Kinds 3 and 4, like any other kind not listed above, end up here and expect a
                // PurchaseActivity with a list of store product details.
                val screenName: String?
                val host = owner as PurchaseActivity
                val products = payload as List<com.android.billingclient.api.ProductDetails>
                // Each product becomes a ProductDetails and the list is then sorted, so monthlyItem
                // is picked in sorted order.
                host.skuItems =
                    products.map { ProductDetails(it) }
                host.skuItems = host.skuItems!!.sortedWith(ProductDetailsComparator())
                // The first item whose productId contains "month"; null when none
                // does.
                host.monthlyItem =
                    host.skuItems!!.firstOrNull {
                        // contains is case-sensitive, so an id with "Month" but not "month" is not
                        // picked.
                        it.productId.contains(
                            "month",
                        )
                    }
                // The intent extra wins; the stored preference is read only when that extra is
                // absent.
                screenName =
                    host.getIntent().getStringExtra("PurchaseActivity.PurchaseScreenName")
                        ?: AppPrefs.getPurchaseScreen()
                // A fragment is added only while the state is not saved and the activity is not
                // finishing; a name matching none of the four cases adds nothing.
                if (host.supportFragmentManager.isStateSaved.not() && !host.isFinishing()) {
                    // Names are matched exactly, and each of the four maps to a different fragment
                    // added untagged into the same container.
                    when (screenName) {
                        "singleItem" -> {
                            val fragment = PurchaseThreeFragment()
                            val transaction = host.supportFragmentManager.beginTransaction()
                            transaction.add(
                                host.binding.fragmentContainer.id, fragment, null,
                            )
                            transaction.commit()
                        }

                        "horizontalItems" -> {
                            val fragment = PurchaseTwoFragment()
                            val transaction = host.supportFragmentManager.beginTransaction()
                            transaction.add(
                                host.binding.fragmentContainer.id, fragment, null,
                            )
                            transaction.commit()
                        }

                        "verticalItems" -> {
                            val fragment = PurchaseOneFragment()
                            val transaction = host.supportFragmentManager.beginTransaction()
                            transaction.add(
                                host.binding.fragmentContainer.id, fragment, null,
                            )
                            transaction.commit()
                        }

                        "valuePlan" -> {
                            val fragment = PurchaseFourFragment()
                            val transaction = host.supportFragmentManager.beginTransaction()
                            transaction.add(
                                host.binding.fragmentContainer.id, fragment, null,
                            )
                            transaction.commit()
                        }
                    }
                }
            }
        }
    }
}
