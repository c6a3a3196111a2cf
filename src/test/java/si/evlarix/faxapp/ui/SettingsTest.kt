/*
 * Checks the settings tab of MainActivity and the WebViewActivity screen under Robolectric. It
 * covers what each settings row starts or shows when clicked, and how signed-in state changes what
 * the account row does. It also covers how the UserMessagingPlatform consent flag reveals the
 * privacy row, and how the web page screen loads its URL, hides its progress and closes. Every
 * test starts signed out, and launches are read from the shadow application's started-activity
 * queue, which openSettings empties first.
 */
package si.evlarix.faxapp.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.flow.AppPrefs
import app.settings.AccountFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.ump.UserMessagingPlatform
import com.topapp.faxapp.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.purchase.PurchaseActivity

/** The settings page and the web page screen. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signedOut() {
        // commit writes synchronously, so the cleared prefs are in place before any activity reads
        // them.
        AppPrefs.prefs.edit().clear().commit()
    }

    @After
    fun consentOff() {
        // The flag is global, so it is reset after every test; otherwise a true left by one test
        // would show the privacy row in the next.
        UserMessagingPlatform.privacyOptionsRequired = false
    }

    /**
     * setup runs create, start and resume. The nav selection swaps in the settings page only once
     * the looper is idled. Clearing the queue drops whatever the launch itself started, so later
     * reads see only what the clicks start.
     */
    private fun openSettings(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.requireViewById<BottomNavigationView>(R.id.nav_bar).selectedItemId = R.id.settings_page
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).clearNextStartedActivities()
        return activity
    }

    @Test
    fun settingsOpenPaywallTermsMailAndTheAccountPage() {
        val activity = openSettings()
        assertEquals("Fax App, v1.0", activity.requireViewById<TextView>(R.id.textViewVersion).text.toString())
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.manage_privacy_option).visibility)

        // While signed out, the account row leads to the paywall rather than to the account page.
        activity.requireViewById<View>(R.id.account_box).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        activity.requireViewById<View>(R.id.terms_box).performClick()
        val terms = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        assertEquals("https://www.appvendor.example/privacy/privacy.php", terms.getStringExtra("WebViewActivity.Url"))

        // No e-mail app: the error dialog. With one, the mailto intent goes to it.
        shadowOf(app).checkActivities(true)
        // After checkActivities(true), startActivity throws when nothing resolves the intent. That
        // is the case in which the app shows its no-mail-app message.
        activity.requireViewById<View>(R.id.contact_us_box).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("MessageDialogFragment.Tag")!!
        assertEquals(app.getString(R.string.cant_locate_email_app), dialog.requireArguments().getString("MessageDialogFragment.Message"))
        val mail = ComponentName("mail.example", "mail.example.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        // The filter needs both the DEFAULT category and the mailto scheme for a SENDTO mailto
        // intent to resolve to this component.
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        activity.requireViewById<View>(R.id.contact_us_box).performClick()
        assertEquals("mailto:", shadowOf(app).nextStartedActivity.data.toString())

        // Signed in: the account page over the settings shows the e-mail; its back button closes it.
        AppPrefs.saveUser("token-1", "ann@mail.example")
        activity.requireViewById<View>(R.id.account_box).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // fragments.last() relies on the account page being the most recently added fragment.
        val account = activity.supportFragmentManager.fragments.last() as AccountFragment
        assertEquals("ann@mail.example", account.requireView().requireViewById<TextView>(R.id.user_name).text.toString())
        val toolbar = account.requireView().requireViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The toolbar's navigation button is its first ImageButton child. Idling lets the
        // fragment's removal run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(account in activity.supportFragmentManager.fragments)
    }

    @Test
    fun managePrivacyIsShownWhenTheConsentRequiresIt() {
        UserMessagingPlatform.privacyOptionsRequired = true
        val activity = openSettings()
        activity.requireViewById<View>(R.id.manage_privacy_option).performClick()
        // With the flag set, the row and divider_four are both visible.
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.manage_privacy_option).visibility)
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.divider_four).visibility)
    }

    @Test
    fun webPageLoadsItsUrlHidesTheProgressWhenLoadedAndGoesBack() {
        val url = "https://www.appvendor.example/privacy/privacy.php"
        val intent = Intent(app, WebViewActivity::class.java).putExtra("WebViewActivity.Url", url)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webview = activity.requireViewById<WebView>(R.id.webview)
        // The URL is taken from the WebViewActivity.Url extra. The progress bar stays visible
        // until the WebViewClient reports that the page has finished.
        assertEquals(url, shadowOf(webview).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.progress_bar).visibility)
        // The browser engine's part: the page has loaded.
        shadowOf(webview).webViewClient.onPageFinished(webview, url)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.progress_bar).visibility)
        activity.requireViewById<View>(R.id.back_btn).performClick()
        assertTrue(activity.isFinishing)

        // Without the URL extra, the activity can't be set up at all.
        assertThrows(Exception::class.java) { Robolectric.buildActivity(WebViewActivity::class.java).setup() }
    }
}
