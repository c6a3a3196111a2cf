package app.dispatch

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import app.crash.CrashReporter
import app.events.Event
import app.events.EventListener
import app.inject.ValueProvider
import app.billing.ProductDetails
import com.google.android.gms.tasks.TaskCompletionSource
import app.token.PendingQueue
import app.ui.TaskQueue
import app.tasks.TaskWrapper
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.common.diagnostics.DiagnosticsEntry
import com.revenuecat.purchases.common.diagnostics.DiagnosticsTracker
import si.evlarix.faxapp.ui.purchase.PurchaseActivity
import java.util.ArrayList

/**
 * Runnable whose action is picked by kind; target and payload are cast to the types that branch
 * expects, so a mismatched pair fails with ClassCastException only when run.
 */
class TaskDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val callback = target as ResourcesCompat.FontCallback
                callback.onFontRetrieved(payload as Typeface)
            }

            1 -> {
                val queue = target as TaskQueue
                val provider = payload as ValueProvider
                // Checking pending and adding to it happen under the queue's lock as one step.
                // While pending is null the provider is buffered without calling get(); once
                // pending exists its value is taken right away.
                synchronized(queue) {
                    if (queue.pending == null) {
                        queue.flushBuffer.add(provider)
                    } else {
                        queue.pending!!.add(provider.get())
                    }
                }
            }

            2 -> {
                val entry = target as Map.Entry<*, *>
                val event = payload as Event
                (entry.key as EventListener).onEvent(event)
            }

            3 -> {
                val runnable = target as Runnable
                val inner = payload as TaskWrapper.Inner
                try {
                    runnable.run()
                } catch (ex: Exception) {
                    (inner as TaskWrapper.Runner).outer.setException(ex)
                    // The failure is recorded on the task master and then rethrown, so whoever
                    // runs this still sees the exception.
                    throw ex
                }
            }

            4 -> {
                val queue = target as PendingQueue
                val completion = payload as TaskCompletionSource<Any?>
                try {
                    completion.setResult(queue.take())
                } catch (ex: Exception) {
                    completion.setException(ex)
                }
            }

            5 -> (target as DiagnosticsTracker).trackEvent(payload as DiagnosticsEntry)
            6 -> (target as (PurchasesError?) -> Unit)(
                payload as PurchasesError,
            )

            else -> {
                val screen = target as PurchaseActivity
                val error = payload as String
                // Fallback products used when the store lookup fails
                val fallbackItems = ArrayList<ProductDetails>()
                // The fallback list is assigned before handleSkuFetchFailure runs, so that handler
                // already finds items on the screen.
                fallbackItems.add(ProductDetails(10L, "subscription_week_0"))
                fallbackItems.add(ProductDetails(20L, "subscription_month1_0"))
                fallbackItems.add(ProductDetails(50L, "subscription_year_0"))
                screen.skuItems = fallbackItems
                CrashReporter.getInstance().report(java.lang.Exception("skuFetchFailed $error"))
                PurchaseActivity.handleSkuFetchFailure(error, screen)
            }
        }
    }
}
