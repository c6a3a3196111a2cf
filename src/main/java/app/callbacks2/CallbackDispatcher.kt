/*
 * Routes several unrelated callbacks through one class: each interface method casts the captured
 * target to the type it expects, and then and onChanged also branch on kind to pick a handler.
 * Covered paths are recording cursor rows as dropped events, turning a picked document into a PDF
 * copy or a JPEG sent to cropping, finishing crash-report and remote-config tasks, wiring the
 * analytics connector once it becomes available, reacting to authorization and purchase results,
 * and sharing a PDF from a toolbar. The caller must pair kind with a matching target, because a
 * mismatch surfaces as a ClassCastException at the first cast.
 */
package app.callbacks2

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.abt.AbtException
import com.google.firebase.analytics.connector.AnalyticsConnector
import com.google.firebase.crashlytics.internal.Logger
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsAnalyticsListener
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.topapp.faxapp.R
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import si.evlarix.api.models.responses.AuthorizeResponse
import si.evlarix.faxapp.FaxAppApplication
import si.evlarix.faxapp.ui.SplashActivity
import si.evlarix.faxapp.ui.login.LoginActivity
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.crop.CropAndAdjustActivity
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import si.evlarix.faxapp.ui.main.sent_faxes.VallaNorActivity
import si.evlarix.faxapp.ui.purchase.PurchaseActivity
import app.attachments.NewFaxViewModel
import app.attachments.onImageFromStorageOpened
import app.analytics.DeferredProxy
import app.deferred.Deferred
import app.flow.AppPrefs
import app.inject.ValueProvider
import app.metrics.DropRecord
import app.login.LoginPushTokenJob
import app.platform.ApiResult
import app.ui.common.pushToken
import app.purchase.sendPushToken

// Shared callback implementation; `kind` selects which handler runs and `target` is the captured receiver.
class CallbackDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : EventStore.Function,
    Deferred.Handler,
    Continuation<Any?, Any?>,
    Observer<Any?>,
    ActivityResultCallback<Any?>,
    Toolbar.OnMenuItemClickListener {

    /**
     * Reads from the cursor's current position to its end, taking column 0 as an id and column 1
     * as a message; an empty cursor records nothing. The return value carries no data.
     */
    override fun apply(cursorObject: Any?): Any? {
        val eventStore = target as EventStore
        val cursor = cursorObject as Cursor
        while (cursor.moveToNext()) {
            val id = cursor.getInt(0)
            val message = cursor.getString(1)
            // The int id is widened to Long, and every row gets the same MESSAGE_TOO_OLD reason.
            eventStore.recordDropped(id.toLong(), DropRecord.Reason.MESSAGE_TOO_OLD, message)
        }
        return null
    }

    /**
     * The result is a nullable Uri; null means nothing was picked.
     */
    override fun onActivityResult(result: Any?) {
        val activity = target as MainActivity
        val pickedUri = result as Uri?
        val fragment = activity.supportFragmentManager.findFragmentByTag("NewFaxFrag")
        // If no fragment is found under that tag, the result is dropped.
        if (fragment != null) {
            val newFaxFrag = fragment as NewFaxFragment
            // Cleared before the Uri check, so a cancelled pick does not leave an earlier path
            // behind.
            newFaxFrag.pendingUri = ""
            if (pickedUri != null) {
                // The MIME type from the content resolver is mapped to an extension, so
                // "application/pdf" gives "pdf"; an unknown or null type yields no match and takes
                // the image branch.
                if (MimeTypeMap.getSingleton().getExtensionFromMimeType(newFaxFrag.requireContext().contentResolver.getType(pickedUri)) == "pdf") {
                    val cacheDir = newFaxFrag.requireContext().cacheDir
                    newFaxFrag.hideSendFaxPane()
                    // The PDF copy goes to the cache directory under a UUID name with no
                    // extension.
                    val tempPdfFile = File(cacheDir, "file_" + NewFaxViewModel.newUuid())
                    newFaxFrag.copyUriToFile(tempPdfFile, pickedUri)
                    // Runs on the main dispatcher within the fragment's lifecycle scope, so it is
                    // cancelled if the fragment is destroyed first.
                    newFaxFrag.lifecycleScope.launch(Dispatchers.Main) { newFaxFrag.onImageFromStorageOpened(tempPdfFile) }
                } else {
                    newFaxFrag.hideSendFaxPane()
                    // createTempFile inserts generated characters between the "Scan_<uuid>" prefix
                    // and ".jpg", so names do not collide even if the UUID repeats.
                    val photoFile = File.createTempFile("Scan_" + NewFaxViewModel.newUuid(), ".jpg", FaxAppApplication.getFaxPagesDir())
                    newFaxFrag.copyUriToFile(photoFile, pickedUri)
                    // The absolute path is stored and then passed to the crop screen as its image
                    // extra.
                    newFaxFrag.pendingUri = photoFile.absolutePath
                    val intent = Intent(newFaxFrag.context, CropAndAdjustActivity::class.java)
                    intent.putExtra("CropAndAdjust.ImageUri", newFaxFrag.pendingUri)
                    (newFaxFrag.requireActivity() as MainActivity).documentScanLauncher.launch(intent)
                }
            }
        }
    }

    /**
     * Returns a Boolean as Any?: kind 2 handles a crash-report enqueue, and every other kind
     * handles a remote-config activation result.
     */
    override fun then(task: Task<Any?>): Any? {
        var succeeded = true
        when (kind) {
            2 -> {
                if (task.isSuccessful) {
                    val report = task.result as CrashlyticsReportWithSessionId
                    val logger = Logger.getLogger()
                    logger.d("Crashlytics report successfully enqueued to DataTransport: " + report.sessionId)
                    val reportFile = report.reportFile
                    // The report file is deleted only after a successful enqueue; a failed delete
                    // is logged, but the result stays true.
                    if (reportFile.delete()) {
                        logger.d("Deleted report file: " + reportFile.path)
                    } else {
                        logger.w("Crashlytics could not delete report file: " + reportFile.path, null)
                    }
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.exception)
                    // Only an enqueue failure makes this branch return false, and the report file
                    // is left in place.
                    succeeded = false
                }
            }
            else -> {
                // On success the task result is expected to be a ConfigContainer or null.
                val remoteConfig = target as FirebaseRemoteConfig
                if (task.isSuccessful) {
                    val fetchedConfigs = remoteConfig.fetchedConfigsCache
                    synchronized(fetchedConfigs) {
                        // The fetched-config cache is reset to a completed null task and its
                        // backing file is deleted, each under its own lock, so the fetched data is
                        // not reused after activation.
                        fetchedConfigs.cachedContainerTask = Tasks.forResult(null)
                    }
                    val storageClient = fetchedConfigs.storageClient
                    synchronized(storageClient) {
                        storageClient.context.deleteFile(storageClient.fileName)
                    }
                    // A null result is logged, but success is still reported.
                    if (task.result != null) {
                        val experiments = (task.result as ConfigContainer).abtExperiments
                        val abtExperiments = remoteConfig.firebaseAbt
                        // With no ABT instance, experiment updating is skipped.
                        if (abtExperiments != null) {
                            try {
                                // JSON and ABT errors are logged and do not change the returned
                                // value.
                                abtExperiments.replaceAllExperiments(FirebaseRemoteConfig.toExperimentInfoMaps(experiments))
                            } catch (e: JSONException) {
                                Log.e("FirebaseRemoteConfig", "Could not parse ABT experiments from the JSON response.", e)
                            } catch (e: AbtException) {
                                Log.w("FirebaseRemoteConfig", "Could not update ABT experiments.", e)
                            }
                        }
                    } else {
                        Log.e("FirebaseRemoteConfig", "Activated configs written to disk are null.")
                    }
                } else {
                    // A failed task returns false and leaves both caches untouched.
                    succeeded = false
                }
            }
        }
        return succeeded
    }

    /**
     * Called once the provider can supply the analytics connector, which is cast straight from
     * provider.get().
     */
    override fun handle(provider: ValueProvider) {
        val proxy = target as DeferredProxy
        val logger = Logger.getLogger()
        logger.d("AnalyticsConnector now available.")
        val analyticsConnector = provider.get() as AnalyticsConnector
        val eventLogger = CrashlyticsOriginAnalyticsEventLogger(analyticsConnector)
        val analyticsConnectorReceiver = CrashlyticsAnalyticsListener()
        // Registration is tried under the "clx" origin first and then under "crash". If both
        // return null, no receiver is wired and proxy is left unchanged.
        var analyticsListener = analyticsConnector.registerAnalyticsConnectorListener("clx", analyticsConnectorReceiver)
        if (analyticsListener == null) {
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", null)
            }
            analyticsListener = analyticsConnector.registerAnalyticsConnectorListener("crash", analyticsConnectorReceiver)
            if (analyticsListener != null) {
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null)
            }
        }
        if (analyticsListener != null) {
            logger.d("Registered Firebase Analytics listener.")
            val breadcrumbReceiver = BreadcrumbAnalyticsEventReceiver()
            // Wraps the event logger with millisecond timing so callers can wait on it.
            val crashlyticsOriginEventLogger = BlockingAnalyticsEventLogger(eventLogger, TimeUnit.MILLISECONDS)
            // Listeners already in proxy.pendingHandlers are added to the new receiver, and the four fields are
            // set inside the same lock. Other code locking proxy sees either none of them or all of
            // them.
            synchronized(proxy) {
                // Replays listeners that were queued before the connector existed.
                for (listener in proxy.pendingHandlers) {
                    breadcrumbReceiver.register(listener)
                }
                analyticsConnectorReceiver.breadcrumbEventReceiver = breadcrumbReceiver
                analyticsConnectorReceiver.crashlyticsOriginEventReceiver = crashlyticsOriginEventLogger
                proxy.source = breadcrumbReceiver
                proxy.eventLogger = crashlyticsOriginEventLogger
            }
        } else {
            // Reached only when both the "clx" and "crash" registrations return null.
            logger.w("Could not register Firebase Analytics listener; a listener is already registered.", null)
        }
    }

    /**
     * Kind 5 serves the splash screen, kind 6 serves login, and every other kind serves purchase.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            5 -> {
                val activity = target as SplashActivity
                val response = value as AuthorizeResponse?
                val token = response?.token
                val email = response?.user?.email
                // Both the token and the email must be non-blank; otherwise control goes to
                // navigateNext and nothing is saved.
                if (!token.isNullOrBlank() && !email.isNullOrBlank()) {
                    AppPrefs.saveUser(token, email)
                    // The push token is sent only if one was stored earlier, and sending does not
                    // hold up navigation.
                    val pushToken = AppPrefs.prefs.getString("FaxApp.PushNotificationToken", null)
                    if (pushToken != null) {
                        activity.lifecycleScope.launch(Dispatchers.Main) { pushToken(activity, pushToken) }
                    }
                    val openWithUri = activity.pendingUri
                    val intent = Intent(activity, MainActivity::class.java)
                    // These flags make the main screen the root of a new task, which clears the
                    // splash screen from the back stack along with finish().
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    if (openWithUri != null) {
                        // Forwarded only when the splash screen was opened with a Uri.
                        intent.putExtra("MainActivity.OpenWithUri", openWithUri)
                    }
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    activity.navigateNext()
                }
            }
            6 -> {
                val activity = target as LoginActivity
                val apiResult = value as ApiResult<*>
                // The loading view is hidden before any outcome is shown.
                activity.binding.loadingView.setVisibility(View.GONE)
                if (apiResult.isSuccess()) {
                    val data = apiResult.data
                    if (data != null) {
                        val response = data as AuthorizeResponse
                        val token = response.token
                        val email = response.user?.email
                        response.user?.subscription
                        // Same rule as the splash path: blank values lead to the failure dialog.
                        if (!token.isNullOrBlank() && !email.isNullOrBlank()) {
                            AppPrefs.saveUser(token, email)
                            val pushToken = AppPrefs.prefs.getString("FaxApp.PushNotificationToken", null)
                            if (pushToken != null) {
                                activity.lifecycleScope.launch(Dispatchers.Main, block = LoginPushTokenJob(activity, pushToken))
                            }
                            // RESULT_OK reaches the caller only on this path; every failure stays
                            // on the login screen with a dialog.
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                            return
                        }
                        activity.showMessageDialog(activity.getString(R.string.login_failed_explanation), activity.getString(R.string.dialog_positive), activity.getString(R.string.login_failed))
                        return
                    }
                }
                // Covers an unsuccessful result and a successful result with null data.
                activity.showMessageDialog(activity.getString(R.string.login_failed_explanation), activity.getString(R.string.dialog_positive), activity.getString(R.string.login_failed))
            }
            else -> {
                val activity = target as PurchaseActivity
                val apiResult = value as ApiResult<*>
                (activity.binding.loadingOverlay as FrameLayout).setVisibility(View.GONE)
                // The push token is sent only after a successful purchase result; the screen
                // closes either way.
                if (apiResult.isSuccess()) {
                    val pushToken = AppPrefs.prefs.getString("FaxApp.PushNotificationToken", null)
                    if (pushToken != null) {
                        activity.lifecycleScope.launch(Dispatchers.Main) { sendPushToken(activity, pushToken) }
                    }
                    activity.finish()
                } else {
                    activity.finish()
                }
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // pdfFileUri is used as a plain file-system path, not parsed as a Uri.
        val activity = target as VallaNorActivity
        if (item.itemId == R.id.share) {
            val pdfFile = File(activity.pdfFileUri)
            // FileProvider throws IllegalArgumentException if the file lies outside the paths
            // configured for this authority.
            val pdfUri = FileProvider.getUriForFile(activity, "com.topapp.faxapp.fileprovider", pdfFile)!!
            val intent = Intent()
            intent.setAction("android.intent.action.SEND")
            intent.putExtra("android.intent.extra.STREAM", pdfUri)
            intent.setType("application/pdf")
            activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.send_to)))
        }
        // Returns true for every item, so clicks on items other than share are also reported as
        // handled.
        return true
    }
}
