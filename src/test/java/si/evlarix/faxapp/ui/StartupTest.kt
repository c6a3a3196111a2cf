package si.evlarix.faxapp.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.flow.AppPrefs
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchaseHistoryRecord
import com.topapp.faxapp.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.BackendServer
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import si.evlarix.faxapp.ui.onboarding.OnboardingOneActivity
import si.evlarix.faxapp.ui.onboarding.OnboardingTwoActivity
import si.evlarix.faxapp.ui.purchase.PurchaseActivity
import si.evlarix.faxapp.idleUntil

/** Start-up: the app started from its launcher intent or from a shared file. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun firstRun() {
        // Every test starts as a first run: prefs are cleared synchronously, onboarding is unseen,
        // the test store holds no purchases or history, and a new server runs behind the API
        // property.
        AppPrefs.prefs.edit().clear().commit()
        AppPrefs.isOnboardingSeen = false
        BillingClient.TestStore.reset()
        System.setProperty("faxapp.api.url", "http://localhost:${BackendServer.start()}/")
    }

    @After
    fun stopServer() = BackendServer.stop()

    @Test
    fun launchSignsInWithThePurchaseHistoryAndOpensTheMainScreen() {
        // The account is registered with the same SKU and purchase token that the history record
        // below carries. No credentials are stored in prefs, so the splash can only sign in from
        // that history.
        post("auth/register", """{"username":"ann@example.com","password":"secret1","google_purchase":
            {"bundle_id":"com.topapp.faxapp","sku":"subscription_month1_0","purchase_token":"token-1"}}""")
        BillingClient.TestStore.history.add(PurchaseHistoryRecord(JSONObject()
            .put("productIds", JSONArray(listOf("subscription_month1_0"))).put("purchaseToken", "token-1").toString(), ""))

        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(splash.isFinishing)
        assertTrue(AppPrefs.isLoggedIn)
        // Nothing else was started, so there is no paywall and no onboarding for a signed-in user,
        // even though onboarding is unseen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun firstRunShowsOnboardingOverThePaywallAndLaterRunsGoStraightToTheMainScreen() {
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Started in the order main screen, paywall, onboarding; the last started is on top.
        val onboarding = nextStarted()
        assertEquals(OnboardingOneActivity::class.java.name, onboarding.component!!.className)
        val paywall = shadowOf(app).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, paywall.component!!.className)
        assertEquals("horizontalItems", paywall.getStringExtra("PurchaseActivity.PurchaseScreenName"))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // OnboardingOne finishes itself and starts OnboardingTwo for a result. Two's done button
        // returns RESULT_OK, finishes, and stores the seen flag under FaxApp.OnboardingSeen.
        val one = Robolectric.buildActivity(OnboardingOneActivity::class.java, onboarding).setup().get()
        one.findViewById<View>(R.id.next_button)!!.performClick()
        assertTrue(one.isFinishing)
        val toTwo = shadowOf(one).nextStartedActivityForResult.intent
        val two = Robolectric.buildActivity(OnboardingTwoActivity::class.java, toTwo).setup().get()
        two.findViewById<View>(R.id.done_button)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(two).resultCode)
        assertTrue(two.isFinishing)
        assertTrue(AppPrefs.prefs.getBoolean("FaxApp.OnboardingSeen", false))

        // Clearing the queue keeps the first run's launches from being read as the second run's.
        shadowOf(app).clearNextStartedActivities()
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aSharedPdfReachesTheNewFaxPageAsPages() {
        AppPrefs.isOnboardingSeen = true
        // Registers SharingApp under the test.sharing authority, which the content URI below
        // points at.
        Robolectric.setupContentProvider(SharingApp::class.java, "test.sharing")
        // The document has two pages, so the page count after loading shows that each page arrived
        // exactly once.
        PDDocument().use { doc -> repeat(2) { doc.addPage(PDPage()) }; doc.save(SharingApp.file(app)) }
        val share = Intent(Intent.ACTION_SEND).setType("application/pdf").setPackage(app.packageName)
            .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://test.sharing/shared.pdf"))
        // resolveActivity finds the app's own share target from its manifest. launch then asserts
        // that this target is SplashActivity.
        val target = app.packageManager.resolveActivity(share, 0)!!.activityInfo
        launch(share.setClassName(target.packageName, target.name))

        val open = nextStarted()
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, open).setup()
        val fragment = main.get().supportFragmentManager.findFragmentByTag("NewFaxFrag") as NewFaxFragment
        // The page takes the document once, so a new view of it can't add the pages again.
        assertNull(fragment.arguments)
        // The pages come from work on background threads, so this polls with the clock moving 250
        // ms per turn until both pages are there.
        idleUntil(step = Duration.ofMillis(250)) { fragment.viewModel.pages.size == 2 }

        // Recreated, as on rotation, the activity doesn't hand the document over again.
        val saved = Bundle()
        // pause, stop, saveInstanceState and destroy run in the order of a configuration change.
        // create(saved) then rebuilds the activity from the same intent and that saved state.
        main.pause().stop().saveInstanceState(saved).destroy()
        val recreated = Robolectric.buildActivity(MainActivity::class.java, open).create(saved).get()
        assertNull(recreated.supportFragmentManager.findFragmentByTag("NewFaxFrag")!!.arguments)
    }

    @Test
    fun aFileThatNeedsTheStoragePermissionOpensOnceItIsGranted() {
        val pdf = SharingApp.file(app)
        val splash = openFileWithoutStoragePermission(pdf)

        // The message dialog: OK asks the system (request 1001), Cancel is the neutral button.
        val dialog = storageDialog(splash.get())
        assertEquals(app.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).text.toString())
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        // The permission request isn't recorded within the click itself, so the test polls until
        // one appears.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shadowOf(splash.get()).lastRequestedPermission != null }
        assertEquals(1001, shadowOf(splash.get()).lastRequestedPermission.requestCode)

        // The system's prompt pauses the splash; the user grants the permission.
        shadowOf(app).clearNextStartedActivities()
        // The grant is set on the app before the callback runs, as it would be by the time the
        // system reports the result. The callback falls between pause and resume, as it would
        // behind the system prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        splash.pause()
        splash.get().onRequestPermissionsResult(1001, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        splash.resume()
        val open = nextStarted()
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        // The file's path, not its URI, reaches MainActivity in the OpenWithUri extra.
        assertEquals(pdf.path, open.getStringExtra("MainActivity.OpenWithUri"))
    }

    @Test
    fun cancelOnTheStoragePermissionDialogOpensTheMainScreenWithoutTheFile() {
        val splash = openFileWithoutStoragePermission(SharingApp.file(app))
        // Cancel is the neutral button. It opens the main screen with no file and makes no
        // permission request.
        storageDialog(splash.get()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()

        val open = nextStarted()
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertNull(open.getStringExtra("MainActivity.OpenWithUri"))
        assertNull(shadowOf(splash.get()).lastRequestedPermission)
    }

    /** Another app hands the splash a file:// PDF while the app has no storage permission. */
    private fun openFileWithoutStoragePermission(pdf: File): ActivityController<SplashActivity> {
        AppPrefs.isOnboardingSeen = true
        PDDocument().use { doc -> doc.addPage(PDPage()); doc.save(pdf) }
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf").setPackage(app.packageName)
        val target = app.packageManager.resolveActivity(view, 0)!!.activityInfo
        // Returns the controller rather than the activity, so tests can drive pause and resume
        // themselves.
        return Robolectric.buildActivity(SplashActivity::class.java, view.setClassName(target.packageName, target.name)).setup()
    }

    /**
     * Both casts fail if no MessageDialogFragment.Tag dialog is showing or if its dialog is not an
     * AlertDialog.
     */
    private fun storageDialog(splash: SplashActivity) =
        (splash.supportFragmentManager.findFragmentByTag("MessageDialogFragment.Tag") as DialogFragment).dialog as AlertDialog

    private fun launch(intent: Intent): SplashActivity {
        // Fails at once if the intent resolves to anything other than the splash.
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper and its clock (past the splash delay) until an activity is started. */
    private fun nextStarted(): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in started as
        // soon as it appears. Asking again would give the next intent or null.
        idleUntil(step = Duration.ofMillis(250)) { shadowOf(app).nextStartedActivity.also { started = it } != null }
        return started!!
    }

    /** Plays the app that shares the PDF: it lists and serves its one file. */
    class SharingApp : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row whatever the URI, with the URI's last path segment as the display name;
         * for the URI used above that is shared.pdf.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        /**
         * Always opens the one file read-only, whatever URI is asked for.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(context!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "application/pdf"
        override fun insert(uri: Uri, values: ContentValues?) = throw UnsupportedOperationException()
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = throw UnsupportedOperationException()
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) =
            throw UnsupportedOperationException()

        companion object {
            // Creates the sharing directory under filesDir so the PDF can be saved into it. The
            // same File is used both to write the document and to serve it.
            fun file(context: Context) = File(context.filesDir, "sharing/shared.pdf").apply { parentFile!!.mkdirs() }
        }
    }

    /**
     * Only the status is checked: anything other than 200 fails the test, and the body is never
     * read.
     */
    private fun post(path: String, json: String) {
        val connection = URL(System.getProperty("faxapp.api.url") + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toByteArray()) }
        assertEquals(200, connection.responseCode)
    }
}
