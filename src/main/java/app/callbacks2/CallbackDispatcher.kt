package app.callbacks2

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.util.Log
import android.view.MenuItem
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.internal.measurement.t0_2
import com.topapp.faxapp.R
import h5.h0_2
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import app.callbacks2.t_2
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
import app.attachments.StorageImageContinuation
import app.flow.AppPrefs
import app.login.LoginPushTokenJob
import app.platform.ApiResult
import app.ui.common.PushTokenCoroutine
import app.purchase.SendPushTokenCoroutine

// Shared callback implementation; `kind` selects which handler runs and `target` is the captured receiver.
class CallbackDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : t_2.a_2<Any?, Any?>,
    y5.a_2.a_3<Any?>,
    c3.a_2<Any?, Any?>,
    Observer<Any?>,
    ActivityResultCallback<Any?>,
    Toolbar.OnMenuItemClickListener {

    /**
     * Every row is read as column 0 = int id and column 1 = message, and each is reported with
     * MESSAGE_TOO_OLD. An empty cursor does nothing. The return value is always null.
     */
    override fun apply(o: Any?): Any? {
        val eventStore = target as t_2
        val cursor = o as Cursor
        while (cursor.moveToNext()) {
            val id = cursor.getInt(0)
            val message = cursor.getString(1)
            eventStore.c(id, s1.c_2.a_2.MESSAGE_TOO_OLD, message)
        }
        return null
    }

    override fun onActivityResult(result: Any?) {
        val self = target as MainActivity
        val pickedUri = result as Uri?
        val fragment = self.supportFragmentManager.findFragmentByTag("NewFaxFrag")
        if (fragment != null) {
            val newFaxFrag = fragment as NewFaxFragment
            // Cleared before the null check, so a cancelled pick never leaves an earlier path
            // behind.
            newFaxFrag.pendingUri = ""
            if (pickedUri != null) {
                // A type the resolver can't name gives a null extension and takes the image
                // branch. Only an exact "pdf" extension goes to the PDF path.
                if (MimeTypeMap.getSingleton().getExtensionFromMimeType(newFaxFrag.requireContext().contentResolver.getType(pickedUri)) == "pdf") {
                    val cacheDir = newFaxFrag.requireContext().cacheDir
                    newFaxFrag.prepareImport()
                    val tempPdfFile = File(cacheDir, "file_" + NewFaxViewModel.newUuid())
                    newFaxFrag.copyUriToFile(tempPdfFile, pickedUri)
                    newFaxFrag.lifecycleScope.launch(Dispatchers.Main, block = StorageImageContinuation(newFaxFrag, tempPdfFile))
                } else {
                    newFaxFrag.prepareImport()
                    // createTempFile adds its own unique part to the prefix, so two picks in a row
                    // don't collide.
                    val photoFile = File.createTempFile("Scan_" + NewFaxViewModel.newUuid(), ".jpg", FaxAppApplication.getFaxPagesDir())
                    newFaxFrag.copyUriToFile(photoFile, pickedUri)
                    // This must be set before the intent is built, because the extra is read from
                    // pendingUri.
                    newFaxFrag.pendingUri = photoFile.absolutePath
                    val intent = Intent(newFaxFrag.context, CropAndAdjustActivity::class.java)
                    intent.putExtra("CropAndAdjust.ImageUri", newFaxFrag.pendingUri)
                    (newFaxFrag.requireActivity() as MainActivity).documentScanLauncher.launch(intent)
                }
            }
        }
    }

    /**
     * Returns true only when the task succeeded. For kind 2 the report file is deleted only after
     * a successful enqueue, so a failed enqueue leaves it on disk. For other kinds the result
     * stays true even when the ABT experiments fail to parse or update.
     */
    override fun d(task: c3.i_2<Any?>): Any? {
        var succeeded = true
        when (kind) {
            2 -> {
                if (task.m()) {
                    val report = task.i() as h0_2
                    val logger = t0_2.I
                    logger.y("Crashlytics report successfully enqueued to DataTransport: " + report.c())
                    val reportFile = report.b()
                    if (reportFile.delete()) {
                        logger.y("Deleted report file: " + reportFile.path)
                    } else {
                        logger.N("Crashlytics could not delete report file: " + reportFile.path, null)
                    }
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.h())
                    succeeded = false
                }
            }
            else -> {
                val remoteConfig = target as h6.d_2
                if (task.m()) {
                    val fetchedConfigs = remoteConfig.d
                    // The in-memory config is cleared while holding fetchedConfigs' lock, and the
                    // stored file is then deleted while holding storageClient's lock. Each lock
                    // guards only its own object.
                    synchronized(fetchedConfigs) {
                        fetchedConfigs.c = c3.l_2.e(null)
                    }
                    val storageClient = fetchedConfigs.b
                    synchronized(storageClient) {
                        storageClient.a.deleteFile(storageClient.b)
                    }
                    if (task.i() != null) {
                        val experiments = (task.i() as i6.g_2).d
                        val abtExperiments = remoteConfig.b
                        if (abtExperiments != null) {
                            // ABT parse or update failures are logged and swallowed so that
                            // activation still reports success.
                            try {
                                abtExperiments.c(h6.d_2.c(experiments))
                            } catch (e: JSONException) {
                                Log.e("FirebaseRemoteConfig", "Could not parse ABT experiments from the JSON response.", e)
                            } catch (e: u4.a_2) {
                                Log.w("FirebaseRemoteConfig", "Could not update ABT experiments.", e)
                            }
                        }
                    } else {
                        Log.e("FirebaseRemoteConfig", "Activated configs written to disk are null.")
                    }
                } else {
                    succeeded = false
                }
            }
        }
        return succeeded
    }

    override fun g(provider: y5.b_2<Any?>) {
        val self = target as d5.a_2
        val logger = t0_2.I
        logger.y("AnalyticsConnector now available.")
        val analyticsConnector = provider.get() as x4.a_2
        val eventLogger = h1.p_2(8, analyticsConnector)
        val analyticsConnectorReceiver = d5.b_2()
        // Registration is tried under the "clx" origin first and then under "crash". If both
        // return null, no receiver is wired and self is left unchanged.
        var analyticsListener = analyticsConnector.c("clx", analyticsConnectorReceiver)
        if (analyticsListener == null) {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", null)
            }
            analyticsListener = analyticsConnector.c("crash", analyticsConnectorReceiver)
            if (analyticsListener != null) {
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null)
            }
        }
        if (analyticsListener != null) {
            logger.y("Registered Firebase Analytics listener.")
            val breadcrumbReceiver = h1.r_2()
            val crashlyticsOriginEventLogger = f5.c_2(eventLogger, TimeUnit.MILLISECONDS)
            // Listeners already in self.c are added to the new receiver, and the four fields are
            // set inside the same lock. Other code locking self sees either none of them or all of
            // them.
            synchronized(self) {
                for (listener in self.c as ArrayList<g5.a_2>) {
                    breadcrumbReceiver.h(listener)
                }
                analyticsConnectorReceiver.b = breadcrumbReceiver
                analyticsConnectorReceiver.a = crashlyticsOriginEventLogger
                self.b = breadcrumbReceiver
                self.a = crashlyticsOriginEventLogger
            }
        } else {
            logger.N("Could not register Firebase Analytics listener; a listener is already registered.", null)
        }
    }

    /**
     * Kind 5 handles SplashActivity, kind 6 handles LoginActivity, and any other kind handles
     * PurchaseActivity.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            5 -> {
                val self = target as SplashActivity
                val response = value as AuthorizeResponse?
                val token = response?.token
                val email = response?.user?.email
                // Both token and email must be non-blank. A null response or blank fields fall
                // through to navigateNext.
                if (!token.isNullOrBlank() && !email.isNullOrBlank()) {
                    AppPrefs.saveUser(token, email)
                    val pushToken = AppPrefs.preferences.getString("FaxApp.PushNotificationToken", null)
                    // The push token is sent only if one was stored earlier. Login navigation
                    // doesn't wait for it.
                    if (pushToken != null) {
                        self.lifecycleScope.launch(Dispatchers.Main, block = PushTokenCoroutine(self, pushToken))
                    }
                    val openWithUri = self.pendingUri
                    val intent = Intent(self, MainActivity::class.java)
                    intent.flags = 268468224
                    if (openWithUri != null) {
                        intent.putExtra("MainActivity.OpenWithUri", openWithUri)
                    }
                    self.startActivity(intent)
                    self.finish()
                } else {
                    self.navigateNext()
                }
            }
            6 -> {
                val self = target as LoginActivity
                val apiResult = value as ApiResult<*>
                // The loader is hidden before the result is checked, so every outcome clears it.
                self.binding.loadingView.setVisibility(8)
                if (apiResult.isSuccess()) {
                    val data = apiResult.data
                    if (data != null) {
                        val response = data as AuthorizeResponse
                        val token = response.token
                        val email = response.user?.email
                        response.user?.subscription
                        // A success that lacks a token or email still shows the failure dialog,
                        // and the early return prevents a second one.
                        if (!token.isNullOrBlank() && !email.isNullOrBlank()) {
                            AppPrefs.saveUser(token, email)
                            val pushToken = AppPrefs.preferences.getString("FaxApp.PushNotificationToken", null)
                            if (pushToken != null) {
                                self.lifecycleScope.launch(Dispatchers.Main, block = LoginPushTokenJob(self, pushToken))
                            }
                            self.setResult(-1)
                            self.finish()
                            return
                        }
                        self.showMessageDialogDefaults(self.getString(R.string.login_failed_explanation), self.getString(R.string.dialog_positive), self.getString(R.string.login_failed))
                        return
                    }
                }
                // Reached on failure or on a success with null data.
                self.showMessageDialogDefaults(self.getString(R.string.login_failed_explanation), self.getString(R.string.dialog_positive), self.getString(R.string.login_failed))
            }
            else -> {
                val self = target as PurchaseActivity
                val apiResult = value as ApiResult<*>
                (self.binding.loadingOverlay as FrameLayout).setVisibility(8)
                // The activity finishes whether or not the call succeeded. Only success sends the
                // push token.
                if (apiResult.isSuccess()) {
                    val pushToken = AppPrefs.preferences.getString("FaxApp.PushNotificationToken", null)
                    if (pushToken != null) {
                        self.lifecycleScope.launch(Dispatchers.Main, block = SendPushTokenCoroutine(self, pushToken))
                    }
                    self.finish()
                } else {
                    self.finish()
                }
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val self = target as VallaNorActivity
        if (item.itemId == R.id.share) {
            val pdfFile = File(self.pdfFileUri)
            // The authority must match the declared FileProvider. getUriForFile throws if the file
            // is outside its configured paths.
            val pdfUri = FileProvider.getUriForFile(self, "com.topapp.faxapp.fileprovider", pdfFile)!!
            val intent = Intent()
            intent.setAction("android.intent.action.SEND")
            intent.putExtra("android.intent.extra.STREAM", pdfUri)
            intent.setType("application/pdf")
            self.startActivity(Intent.createChooser(intent, self.getText(R.string.send_to)))
        }
        // True is returned for every item, so clicks other than share are also consumed with no
        // action.
        return true
    }
}
