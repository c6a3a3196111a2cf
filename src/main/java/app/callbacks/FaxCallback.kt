/*
 * Serves as a single callback object for many interfaces, where each override casts `owner` to the
 * one type that override needs. It handles billing acknowledgement results, groups event metadata
 * rows from a database cursor, and reacts to a cropped-image activity result. It also serves as a
 * Task continuation, a messaging success listener, a crash-reporting component handler, an
 * event-source registrar, a registration-result observer and a cleanup call. Only `then` reads
 * `kind`. An instance therefore works only through the interface whose override matches the type
 * of its `owner`. Any other override would fail its cast.
 */
package app.callbacks

import android.app.Activity
import android.database.Cursor
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.analytics.DeferredProxy
import app.attachments.onCroppedImageReceived
import app.billing.BillingManager
import app.breadcrumbs.EventHandler
import app.breadcrumbs.EventSource
import app.breadcrumbs.InactiveEventSource
import app.callbacks2.EventCleaner
import app.callbacks2.EventStore
import app.crash.NativeComponent
import app.crash.NativeComponentHolder
import app.deferred.Deferred
import app.inject.ValueProvider
import app.dispatch2.TopicSync
import app.flow.AppPrefs
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import app.login.RegisterPushTokenJob
import app.platform.ApiResult
import app.sync.SyncGuard
import com.android.billingclient.api.BillingResult
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import com.topapp.faxapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import si.evlarix.api.models.data.UserModel
import si.evlarix.api.models.responses.AuthorizeResponse
import si.evlarix.faxapp.ui.login.RegisterActivity
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import java.util.HashSet
import java.util.concurrent.CountDownLatch

/**
 * `owner` must be whatever the invoked override casts it to; `kind` selects between the two
 * behaviours of `then` and is ignored elsewhere.
 */
class FaxCallback(val kind: Int, val owner: Any?) :
    AcknowledgePurchaseResponseListener, SyncGuard.ResultSource, EventStore.Function, EventSource, Deferred.Handler,
    Continuation<Any?, Any?>, OnSuccessListener<Any?>, Observer<Any?>, ActivityResultCallback<ActivityResult?> {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val ackListener = owner as BillingManager.AcknowledgeCallback?
        if (billingResult.responseCode == 0) {
            ackListener?.onSuccess()
        } else {
            ackListener?.onError(billingResult.debugMessage)
        }
    }

    // Groups the metadata rows (id, key, value) of the cursor by id.
    override fun apply(cursorObject: Any?): Any? {
        val metadataById = owner as MutableMap<Long, MutableSet<EventStore.Metadata>>
        val cursor = cursorObject as Cursor
        // Iteration starts from the cursor's current position, and rows sharing the id in column 0
        // accumulate into one set. For example, rows (7,"a","1"), (7,"b","2"), (8,"a","1") yield 7
        // → {a=1, b=2} and 8 → {a=1}. The result lives in the owner map, mutated in place; the
        // return value is always null.
        while (cursor.moveToNext()) {
            val id = cursor.getLong(0)
            var metadata = metadataById[id]
            if (metadata == null) {
                metadata = HashSet<EventStore.Metadata>()
                metadataById[id] = metadata
            }
            metadata.add(EventStore.Metadata(cursor.getString(1), cursor.getString(2)))
        }
        return null
    }

    override fun onActivityResult(result: ActivityResult?) {
        val mainActivity = owner as MainActivity
        val fragment =
            mainActivity.supportFragmentManager.findFragmentByTag("NewFaxFrag")
        // If no fragment is registered under that tag, the activity result is ignored entirely.
        if (fragment != null) {
            val newFaxFragment = fragment as NewFaxFragment
            val resultCode = result!!.resultCode
            // Only RESULT_OK triggers processing; a cancelled crop does nothing. The work runs on
            // the main thread in the fragment's lifecycle scope, so it is cancelled with that
            // lifecycle.
            if (resultCode == Activity.RESULT_OK) {
                newFaxFragment.lifecycleScope.launch(Dispatchers.Main) { newFaxFragment.onCroppedImageReceived() }
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            // The latch is counted down whatever the task's outcome, so a thread waiting on it
            // wakes after success or failure alike.
            5 -> {
                val countDownLatch = owner as CountDownLatch
                countDownLatch.countDown()
                return null
            }
            // Forwards the task's outcome to the completion source.
            else -> {
                val completion = owner as TaskCompletionSource<Any?>
                // A task that neither succeeded nor carries an exception leaves the completion
                // source untouched.
                if (task.isSuccessful()) {
                    completion.setResult(task.getResult())
                } else if (task.getException() != null) {
                    completion.setException(task.getException()!!)
                }
                return null
            }
        }
    }

    override fun onSuccess(value: Any?) {
        val firebaseMessaging = owner as FirebaseMessaging
        val topicSync = value as TopicSync
        val autoInit = firebaseMessaging.autoInit
        // Initialization and the read happen under the auto-init object's lock. An explicit
        // auto-init setting wins; when it is null, the app's default data-collection flag decides.
        val enabled: Boolean = kotlin.synchronized(autoInit) {
            autoInit.initialize()
            autoInit.autoInitEnabled ?: firebaseMessaging.firebaseApp.isDataCollectionDefaultEnabled
        }
        // A sync is considered only when auto-init is on and the store has a pending entry at its
        // head.
        if (enabled && topicSync.store.peek() != null) {
            val syncRunning: Boolean = kotlin.synchronized(topicSync) {
                topicSync.syncRunning
            }
            // The running flag is read under the sync object's lock, and a new sync is scheduled
            // with zero delay only if none is running, so a second one is not stacked.
            if (!syncRunning) {
                topicSync.scheduleSync(0L)
            }
        }
    }

    override fun handle(provider: ValueProvider) {
        val logTag = "FirebaseCrashlytics"
        val holder = owner as NativeComponentHolder
        if (Log.isLoggable(logTag, Log.DEBUG)) {
            Log.d(logTag, "Crashlytics native component now available.", null)
        }
        val component = provider.get() as NativeComponent
        // The component is fetched from the provider at the moment this handler runs and published
        // through the holder's reference for later readers.
        holder.component.set(component)
    }

    override fun register(handler: EventHandler) {
        val proxy = owner as DeferredProxy
        // Under the proxy's lock, a handler registered while the source is still the inactive
        // placeholder is also kept in `pendingHandlers`. In every case it is then registered with
        // whatever source is current.
        kotlin.synchronized(proxy) {
            if (proxy.source is InactiveEventSource) {
                proxy.pendingHandlers.add(handler)
            }
            proxy.source.register(handler)
        }
    }

    override fun onChanged(value: Any?) {
        val registerActivity = owner as RegisterActivity
        val result = value as ApiResult<*>
        // Success requires a successful result whose body has both a token and a user; the token
        // and the user's email are then saved.
        if (result.isSuccess()) {
            val resBody = result.data as AuthorizeResponse?
            if (resBody?.token != null && resBody?.user != null) {
                val resBodyToken = resBody!!.token
                val resBodyUser: UserModel = resBody.user!!
                val resBodyUserEmail = resBodyUser.email
                val resBodyUserSubscription = resBody.user?.subscription
                AppPrefs.saveUser(resBodyToken, resBodyUserEmail)
                // Push-token registration is launched only when a token was stored earlier under
                // that key.
                val pushToken = AppPrefs.prefs.getString("FaxApp.PushNotificationToken", null)
                if (pushToken != null) {
                    registerActivity.lifecycleScope.launch(Dispatchers.Main, block = RegisterPushTokenJob(
                            registerActivity, pushToken
                        ))
                }
                registerActivity.finish()
                // Returning here skips the failure UI below.
                return
            }
        }
        // Reached for a failed result or a successful one lacking token or user: the overlay is
        // hidden and a failure dialog shown.
        registerActivity.binding().progressOverlay.visibility = View.GONE
        registerActivity.showMessageDialog(
            registerActivity.getString(R.string.register_failed_explanation),
            registerActivity.getString(R.string.dialog_positive),
            registerActivity.getString(R.string.register_failed)
        )
    }

    override fun call(): Any? {
        val eventCleaner = owner as EventCleaner
        // Returns whatever the cleaner's `cleanUp` returns.
        return eventCleaner.cleanUp()
    }
}
