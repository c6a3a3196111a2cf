package si.evlarix.faxapp.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import app.flow.AppPrefs
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchaseHistoryRecord
import com.topapp.faxapp.R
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
import org.robolectric.annotation.Config
import server.BackendServer
import si.evlarix.faxapp.host.ShadowPdfRenderer
import si.evlarix.faxapp.host.ShadowPdfRendererPage
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import si.evlarix.faxapp.ui.onboarding.OnboardingOneActivity
import si.evlarix.faxapp.ui.onboarding.OnboardingTwoActivity
import si.evlarix.faxapp.ui.purchase.PurchaseActivity

/** Start-up (jobs S1, S2, S3): the app started from its launcher intent or from a shared file. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRendererPage::class])
class StartupTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun firstRun() {
        AppPrefs.prefs.edit().clear().commit()
        AppPrefs.isOnboardingSeen = false
        BillingClient.TestStore.reset()
        System.setProperty("faxapp.api.url", "http://localhost:${BackendServer.start()}/")
    }

    @After
    fun stopServer() = BackendServer.stop()

    @Test
    fun launchSignsInWithThePurchaseHistoryAndOpensTheMainScreen() {
        post("auth/register", """{"username":"ann@example.com","password":"secret1","google_purchase":
            {"bundle_id":"com.topapp.faxapp","sku":"subscription_month1_0","purchase_token":"token-1"}}""")
        BillingClient.TestStore.history.add(PurchaseHistoryRecord(JSONObject()
            .put("productIds", JSONArray(listOf("subscription_month1_0"))).put("purchaseToken", "token-1").toString(), ""))

        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(splash.isFinishing)
        assertTrue(AppPrefs.isLoggedIn)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun firstRunShowsOnboardingOverThePaywallAndLaterRunsGoStraightToTheMainScreen() {
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        val paywall = shadowOf(app).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, paywall.component!!.className)
        assertEquals("horizontalItems", paywall.getStringExtra("PurchaseActivity.PurchaseScreenName"))
        val onboarding = shadowOf(app).nextStartedActivity

        val one = Robolectric.buildActivity(OnboardingOneActivity::class.java, onboarding).setup().get()
        one.findViewById<View>(R.id.next_button).performClick()
        assertTrue(one.isFinishing)
        val toTwo = shadowOf(one).nextStartedActivityForResult.intent
        val two = Robolectric.buildActivity(OnboardingTwoActivity::class.java, toTwo).setup().get()
        two.findViewById<View>(R.id.done_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(two).resultCode)
        assertTrue(two.isFinishing)
        assertTrue(AppPrefs.prefs.getBoolean("FaxApp.OnboardingSeen", false))

        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aSharedPdfReachesTheNewFaxPageAsPages() {
        AppPrefs.isOnboardingSeen = true
        val pdf = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.resolve("shared.pdf")
        PDDocument().use { doc -> repeat(2) { doc.addPage(PDPage()) }; doc.save(pdf) }
        val share = Intent(Intent.ACTION_SEND).setType("application/pdf").setPackage(app.packageName)
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, "com.topapp.faxapp.fileprovider", pdf))
        val target = app.packageManager.resolveActivity(share, 0)!!.activityInfo
        launch(share.setClassName(target.packageName, target.name))

        val open = nextStarted()
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        val fragment = main.supportFragmentManager.findFragmentByTag("NewFaxFrag") as NewFaxFragment
        idleUntil { fragment.viewModel.pages.size == 2 }
    }

    private fun launch(intent: Intent): SplashActivity {
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper and its clock (past the splash delay) until an activity is started. */
    private fun nextStarted(): Intent {
        var started: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity.also { started = it } != null }
        return started!!
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(10)
        }
    }

    private fun post(path: String, json: String) {
        val connection = URL(System.getProperty("faxapp.api.url") + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toByteArray()) }
        assertEquals(200, connection.responseCode)
    }
}
