/*
 * Runs one of several unrelated jobs, chosen by `kind`, with `target` and `arg` cast to whatever
 * that branch needs. Kind 1 runs a wrapped task and settles its outer future, and kind 0 reports a
 * job as finished to its scheduler service. Kind 2 passes an intent to a message handler, and kind
 * 3 validates the login form and starts a login request that may carry a purchase. Every other
 * kind handles a completed purchase on the purchase screen. It either sends the purchase to the
 * server or redirects to registration when no user is logged in.
 */
package app.callbacks

import android.app.job.JobParameters
import android.content.Intent
import android.view.View
import app.callbacks2.CallbackDispatcher
import app.dispatch2.MessageHandler
import app.flow.AppPrefs
import app.login.LoginRequestJob
import app.tasks.TaskWrapper
import com.android.billingclient.api.Purchase
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.topapp.faxapp.R
import si.evlarix.api.models.data.GooglePurchase
import si.evlarix.api.models.requests.AuthorizeRequest
import si.evlarix.faxapp.ui.login.LoginActivity
import si.evlarix.faxapp.ui.login.RegisterActivity
import si.evlarix.faxapp.ui.purchase.PurchaseActivity
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The pairing of `kind` with the runtime types of `target` and `arg` is the caller's contract: if
 * they disagree with the casts in the chosen branch, `run` throws ClassCastException before doing
 * any work.
 */
class DispatchTask(val target: Any?, val kind: Int, val arg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            1 -> { // Runs a task and completes its future
                val runnable = target as Runnable
                val inner = arg as TaskWrapper.Inner
                // The outer future is settled on both paths: null as the result when `run` returns
                // normally, or the caught Exception otherwise.
                try {
                    runnable.run()
                    (inner as TaskWrapper.Runner).outer.setResult(null)
                } catch (e: Exception) {
                    (inner as TaskWrapper.Runner).outer.setException(e)
                }
            }

            0 -> { // JobService finish
                val service = target as JobInfoSchedulerService
                val params = arg as JobParameters
                // Passing false for the reschedule flag tells the JobScheduler the work is
                // complete and should not be retried.
                service.jobFinished(params, false)
            }

            2 -> { // MessageHandler intent handling
                // The intent is handled by the MessageHandler in target.
                val handler = target as MessageHandler
                val intent = arg as Intent
                handler.handleIntent(intent)
            }

            3 -> { // LoginActivity sign-in, optionally with a purchase
                run {
                    val purchases = target as List<Purchase>
                    val activity = arg as LoginActivity
                    // Only the first purchase is used; an empty list means the login is sent
                    // without any purchase attached.
                    val purchase = if (purchases.isNotEmpty()) {
                        purchases[0]
                    } else {
                        null
                    }
                    var isValid = true

                    // Both error labels are cleared first so messages from an earlier attempt
                    // disappear. Each check below can set its own label independently, so email
                    // and password errors can show together.
                    activity.binding.emailLayout.error = null
                    activity.binding.passwordLayout.error = null

                    if (activity.binding.emailInput.getText().toString().isBlank()
                    ) {
                        activity.binding.emailLayout.error =
                            activity.getString(R.string.please_enter_email)
                        isValid = false
                    } else {
                        val email =
                            activity.binding.emailInput.getText().toString()
                        val pattern: Pattern = Pattern.compile("^[A-Za-z](.*)([@]{1})(.{1,})(\\.)(.{1,})")
                        val matcher: Matcher = pattern.matcher(email)
                        if (!matcher.matches()) {
                            activity.binding.emailLayout.error =
                                activity.getString(R.string.please_enter_email)
                            isValid = false
                        }
                    }

                    // The password is only checked for being blank; no length or content rule
                    // applies.
                    if (activity.binding.passwordInput.getText().toString().isBlank()
                    ) {
                        activity.binding.passwordLayout.error =
                            activity.getString(R.string.please_enter_password)
                        isValid = false
                    }


                    // The request is built only when every check passed; otherwise only the error
                    // labels change.
                    if (isValid) {
                        var googlePurchase: GooglePurchase? = null
                        if (purchase != null) {
                            val packageName = purchase.packageName
                            // The purchase's first product id and its token, with its package
                            // name, are what the server receives.
                            val productId = purchase.products[0]
                            val token = purchase.purchaseToken
                            googlePurchase =
                                GooglePurchase(packageName, productId, token)
                        }
                        val authorizeRequest = AuthorizeRequest(
                            activity.binding.emailInput.getText().toString(),
                            activity.binding.passwordInput.getText()
                                .toString(),
                            googlePurchase
                        )
                        // The progress indicator is shown before the request starts. The result
                        // goes to a CallbackDispatcher of kind 6, observed with the activity as
                        // lifecycle owner.
                        activity.binding.progress.visibility = View.VISIBLE
                        LoginRequestJob(activity.viewModel, authorizeRequest)
                            .observe(
                                activity,
                                CallbackDispatcher(6, activity)
                            )
                    }
                }
            }

            else -> {
                // Reached for any kind other than 0 to 3.
                val activity = target as PurchaseActivity
                val purchase = arg as Purchase
                activity.binding.progress.visibility = View.VISIBLE
                // Null fields fall back to empty strings. Of the values read here, only package
                // name, first product id and token are sent on.
                val packageName = purchase.packageName ?: ""
                val purchaseId = purchase.products[0] ?: ""
                val purchaseTime = purchase.purchaseTime
                val purchaseState = purchase.purchaseState
                val purchaseToken = purchase.purchaseToken ?: ""
                val autoRenewing = purchase.isAutoRenewing
                val acknowledged = purchase.isAcknowledged
                // A logged-in user's purchase is sent to the server and its result observed by
                // CallbackDispatcher kind 9. Otherwise the registration screen is opened and this
                // activity finishes without sending the purchase.
                if (AppPrefs.isLoggedIn) {
                    val googlePurchase = GooglePurchase(packageName, purchaseId, purchaseToken)
                    activity.viewModel.value.makePurchaseRequest(googlePurchase)
                        .observe(
                            activity,
                            CallbackDispatcher(9, activity)
                        )

                } else {
                    activity.startActivity(
                        Intent(
                            activity,
                            RegisterActivity::class.java
                        )
                    )
                    activity.finish()
                }
            }
        }
    }
}
