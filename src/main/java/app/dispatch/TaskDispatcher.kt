package app.dispatch

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import app.crash.CrashReporter
import app.events.Event
import app.events.EventListener
import app.inject.ValueProvider
import app.billing.ProductDetails as SkuItem
import app.tasks.TaskCompletion
import app.token.PendingQueue
import app.ui.TaskQueue
import app.tasks.TaskWrapper
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.common.diagnostics.DiagnosticsEntry
import com.revenuecat.purchases.common.diagnostics.DiagnosticsTracker
import si.evlarix.faxapp.ui.purchase.PurchaseActivity
import java.util.ArrayList

/**
 * Runnable whose action is picked by flags; target and payload are cast to the types that branch
 * expects, so a mismatched pair fails with ClassCastException only when run.
 */
class TaskDispatcher(
    @JvmField val target: Any?,
    @JvmField val flags: Int,
    @JvmField val payload: Any?,
) : Runnable {

    override fun run() {
        when (flags) {
            0 -> {
                val holder = target as ResourcesCompat.FontCallback
                holder.onFontRetrieved(payload as Typeface)
            }

            1 -> {
                val worker = target as TaskQueue
                val task = payload as ValueProvider
                // Checking pending and adding to it happen under the worker's lock as one step.
                // While pending is null the provider is buffered without calling get(); once
                // pending exists its value is taken right away.
                synchronized(worker) {
                    if (worker.pending == null) {
                        worker.flushBuffer.add(task)
                    } else {
                        worker.pending!!.add(task.get())
                    }
                }
            }

            2 -> {
                val entry = target as Map.Entry<*, *>
                val event = payload as Event
                (entry.key as EventListener).onEvent(event)
            }

            3 -> {
                val callable = target as Runnable
                val callback = payload as TaskWrapper.Inner
                try {
                    callable.run()
                } catch (ex: Exception) {
                    (callback as TaskWrapper.Runner).outer.setException(ex)
                    // The failure is recorded on the task master and then rethrown, so whoever
                    // runs this still sees the exception.
                    throw ex
                }
            }

            4 -> {
                val master = target as PendingQueue
                val callback = payload as TaskCompletion
                try {
                    callback.setResult(master.take())
                } catch (ex: Exception) {
                    callback.setException(ex)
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
                val p = ArrayList<SkuItem>()
                // The fallback list is assigned before handleSkuFetchFailure runs, so that handler
                // already finds items on the screen.
                p.add(SkuItem(10L, "subscription_week_0"))
                p.add(SkuItem(20L, "subscription_month1_0"))
                p.add(SkuItem(50L, "subscription_year_0"))
                screen.skuItems = p
                CrashReporter.getInstance().report(java.lang.Exception("skuFetchFailed $error"))
                PurchaseActivity.handleSkuFetchFailure(error, screen)
            }
        }
    }
}
