/*
 * Implements several callback interfaces on one object, with kind choosing the behaviour and
 * target holding the object each branch works on. createComponent either returns target or
 * assembles a ContextService from the registry. fetchToken either relays a finished task into a
 * completion source or turns a registration bundle into a string or an IOException. loadCombined
 * starts two loads and joins them, flushPending reads a holder or replays stored events, and
 * onChanged and onActivityResult update screens when results arrive. Only the two constructor
 * fields hold state, and no method changes them.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.platform.ApiResult
import app.attachments.NotificationPermissionCallback
import app.attachments.clearAllInputData
import app.callbacks.EventQueue
import app.config.CombinedHolder
import app.core.AppComponent
import app.vallanor.SentFaxesFragment
import app.handlers.CombineListener
import app.handlers.ValueHolder
import app.info.InfoSource
import app.services.ContextService
import app.services.ServicePlugin
import app.billing.BillingManager
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import app.tasks.TaskFailure
import app.tasks.TaskSuccess
import com.topapp.faxapp.R
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import si.evlarix.faxapp.ui.onboarding.OnboardingOneActivity
import java.io.IOException
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One object serving several callback interfaces: kind picks the branch in methods that switch on
 * it, and target holds what that branch casts to. loadCombined and onActivityResult ignore kind.
 */
class MultiCallbackHandler(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : TaskFirst, BillingManager.BillingListener, TaskSuccess, TaskFailure, Observer<Any?>,
    ActivityResultCallback<ActivityResult?> {

    /**
     * Kind 0 hands back target itself as the component; any other kind builds a ContextService
     * whose executor is looked up under the key held in target.
     */
    override fun createComponent(container: ComponentRegistry): Any? {
        return when (kind) {
            0 -> target

            else -> {
                // target must hold the key under which the registry keeps the Executor; any other
                // type in target throws ClassCastException here.
                val key = target as ComponentKeyType
                val appContext =
                    container.get(Context::class.java)
                val identifier =
                    container.get(AppComponent::class.java).identifier()
                // Asks the registry for a set keyed by ServicePlugin rather than for a single
                // instance.
                val plugins =
                    container.setOf(ComponentKeyType.forClass(ServicePlugin::class.java))
                // A provider is passed on instead of a resolved InfoSource, so the lookup is not
                // done here.
                val infoSource =
                    container.getProvider(InfoSource::class.java)
                val executor =
                    container.getByKey(key) as Executor
                // A new ContextService is built on every call for kinds other than 0.
                ContextService(appContext, identifier, plugins, infoSource, executor)
            }
        }
    }

    @Throws(IOException::class)
    override fun fetchToken(task: Task<*>): Any? {
        // Kind 3 relays a finished task; every other kind parses a registration bundle. There,
        // getResult rethrows a task's IOException as it is, and a null bundle becomes
        // SERVICE_NOT_AVAILABLE.
        return when (kind) {
            // Whatever the outcome, this branch returns null; the result reaches callers only
            // through the completion source in target.
            3 -> {
                val completion = target as TaskCompletionSource<Any?>
                // A failed result with a null exception leaves completion untouched: neither
                // completed nor failed.
                if (task.isSuccessful()) {
                    completion.setResult(task.getResult())
                } else if (task.getException() != null) {
                    completion.setException(task.getException()!!)
                }
                null
            }

            else -> {
                // Reads the registration response bundle
                val bundle = task.getResult(IOException::class.java) as Bundle?
                    ?: throw IOException("SERVICE_NOT_AVAILABLE")
                // registration_id wins, then unregistered, and error is read only when both are
                // absent. For example, a bundle with only error="TIMEOUT" throws
                // IOException("TIMEOUT"), while one with unregistered="x" and error="RST" returns
                // "x".
                val result = bundle.getString("registration_id")
                if (result == null) {
                    val unregistered = bundle.getString("unregistered")
                    if (unregistered == null) {
                        val err = bundle.getString("error")
                        // "RST" is mapped to its own INSTANCE_ID_RESET message instead of being
                        // passed through as the exception text.
                        if ("RST" == err) {
                            throw IOException("INSTANCE_ID_RESET")
                        } else if (err != null) {
                            throw IOException(err)
                        } else {
                            // None of the three keys is present, so the whole bundle is logged
                            // with a stack trace before the call fails as unavailable.
                            Log.w(
                                "FirebaseMessaging",
                                "Unexpected response: $bundle",
                                Throwable(),
                            )
                            throw IOException("SERVICE_NOT_AVAILABLE")
                        }
                    } else {
                        return unregistered
                    }
                }
                return result
            }
        }
    }

    /**
     * The result argument is ignored; only the holder in target decides what is loaded.
     */
    override fun loadCombined(result: Any?): Task<*> {
        val holder = target as CombinedHolder
        val firstTask = holder.firstSource.load()
        val secondTask = holder.secondSource.load()
        // Both loads start before waiting; CombineListener runs on holder.executor only after both
        // finish and receives both sources.
        return Tasks.whenAllComplete(firstTask, secondTask)
            .continueWith(holder.executor, CombineListener(holder, firstTask, secondTask, 2))
    }

    override fun flushPending(): Any? {
        return when (kind) {
            // Kind 0 returns the holder's current value; every other kind replays all stored
            // events and returns null.
            0 -> (target as ValueHolder).get()
            else -> {
                val eventQueue: EventQueue = target as EventQueue
                val iterator = eventQueue.store.loadAll().iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    // Items are dispatched one by one, with 1, in the order loadAll returns them.
                    eventQueue.dispatcher.dispatch(item, 1)
                }
                null
            }

        }
    }

    override fun onChanged(response: Any?) {
        when (kind) {
            6 -> {
                val fragment = target as NewFaxFragment
                val result = response as ApiResult<*>
                // The progress indicator is hidden before either dialog is shown, so it does not
                // stay visible after a response.
                fragment.setProgressVisible(false)
                if (result.isSuccess()) {
                    val activity = fragment.requireActivity() as MainActivity
                    val message = fragment.getString(R.string.fax_sent_success_msg)
                    val positive = fragment.getString(R.string.dialog_positive)
                    activity.showMessageDialog(message, positive, callback = NotificationPermissionCallback(fragment))
                    // Input is cleared only on success, in the fragment's lifecycle scope on the
                    // main dispatcher.
                    fragment.lifecycleScope.launch(Dispatchers.Main) { fragment.clearAllInputData() }
                } else {
                    val activity = fragment.requireActivity() as MainActivity
                    val message = fragment.getString(R.string.fax_not_sent_error)
                    val positive = fragment.getString(R.string.dialog_positive)
                    // Unlike the success dialog, the failure dialog passes an explicit error title
                    // and no callback.
                    activity.showMessageDialog(message, positive, fragment.getString(R.string.error_title))
                }
            }

            else -> {
                val fragment = target as SentFaxesFragment
                val result = response as ApiResult<*>
                // The refresh spinner is stopped for either outcome before the list is updated.
                fragment.binding!!.refreshLayout.setRefreshing(false)
                if (result.isSuccess()) {
                    fragment.showHistory(result.data as List<*>)
                } else {
                    // A failed response passes null to showHistory instead of a list.
                    fragment.showHistory(null)
                }
            }
        }
    }

    override fun onActivityResult(response: ActivityResult?) {
        val resultCode: Int = response!!.resultCode
        // Any result code other than RESULT_OK leaves the activity open.
        if (resultCode == Activity.RESULT_OK) {
            (target as OnboardingOneActivity).finish()
        }
    }
}
