/*
 * Exercises LoginActivity and RegisterActivity against a local backend. It also calls that backend
 * directly through AuthApi, to set up accounts and to check what registration stored. Success
 * shows as the activity finishing with RESULT_OK while AppPrefs reports signed in. Server failures
 * show as a message dialog titled with the failure string. Form errors show as TextInputLayout
 * errors, with the progress view left hidden because nothing was sent. Work runs on background
 * threads, so results are awaited with idleUntil.
 */
package si.evlarix.faxapp.ui.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentActivity
import app.api.ApiClient
import app.api.AuthApi
import app.flow.AppPrefs
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.topapp.faxapp.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import si.evlarix.api.models.requests.AuthorizeRequest
import si.evlarix.faxapp.idleUntil

/** Login and register against the stand-in server, and the form checks. */
@RunWith(RobolectricTestRunner::class)
class LoginRegisterTest {
    /**
     * This is a getter, so each use builds the API from ApiClient's instance at that moment, after
     * the setup has set the server URL.
     */
    private val api get() = ApiClient.getInstance().create(AuthApi::class.java)

    @Before
    fun signedOut() {
        // When each test starts, prefs hold nothing but a push token, so no one is signed in.
        AppPrefs.prefs.edit().clear().putString("FaxApp.PushNotificationToken", "push-1").commit()
        BillingClient.TestStore.reset()
        System.setProperty("faxapp.api.url", "http://localhost:${BackendServer.start()}/")
    }

    @After
    fun stopServer() = BackendServer.stop()

    /**
     * Returns null while no message dialog is shown, which makes it usable as the condition
     * idleUntil waits on.
     */
    private fun dialogTitle(activity: FragmentActivity): String? =
        activity.supportFragmentManager.findFragmentByTag("MessageDialogFragment.Tag")
            ?.arguments?.getString("MessageDialogFragment.Title")

    @Test
    fun loginWithTheWrongPasswordFailsAndWithTheRightOneSignsIn() {
        // runBlocking calls the suspending register directly, creating the account without going
        // through the screen.
        runBlocking { api.register(AuthorizeRequest("ann@mail.example", "secret1", null)) }
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.binding.emailInput.setText("ann@mail.example")
        activity.binding.passwordInput.setText("wrong")
        activity.binding.loginButton.performClick()
        idleUntil { dialogTitle(activity) != null }
        assertEquals(activity.getString(R.string.login_failed), dialogTitle(activity))
        // loadingView is hidden again once the failure comes back.
        assertEquals(View.GONE, activity.binding.loadingView.visibility)

        activity.binding.passwordInput.setText("secret1")
        // The keyboard's done action on the password field submits the form, just as the button
        // does.
        activity.binding.passwordInput.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(AppPrefs.isLoggedIn)
        assertEquals("ann@mail.example", AppPrefs.prefs.getString("FaxApp.UserEmail", null))
    }

    @Test
    fun registerCarriesThePurchaseAndTheSameEmailFailsTheSecondTime() {
        BillingClient.TestStore.purchases.add(Purchase(
            """{"packageName":"com.topapp.faxapp","productIds":["subscription_month"],"purchaseToken":"tok-1"}""", ""))
        val first = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        first.binding.emailInput.setText("bob@mail.example")
        first.binding.passwordInput.setText("secret2")
        first.binding.repeatPasswordInput.setText("secret2")
        first.binding.registerButton.performClick()
        idleUntil { first.isFinishing }
        assertTrue(AppPrefs.isLoggedIn)
        // Logging in over the API reads the account back. Its subscription SKU equals the product
        // id of the test store purchase, which shows the purchase was sent along with the
        // registration.
        val user = runBlocking { api.login(AuthorizeRequest("bob@mail.example", "secret2", null)) }.data!!.user!!
        assertEquals("subscription_month", user.subscription!!.packageName.sku)

        val second = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        second.binding.emailInput.setText("bob@mail.example")
        second.binding.passwordInput.setText("other")
        second.binding.repeatPasswordInput.setText("other")
        // The done action on the repeat password field also submits the registration form.
        second.binding.repeatPasswordInput.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleUntil { dialogTitle(second) != null }
        assertEquals(second.getString(R.string.register_failed), dialogTitle(second))

        // The login link; a successful login there closes the registration too.
        second.binding.loginLink.performClick()
        val login = shadowOf(second).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        assertEquals(1000, login.requestCode)
        // Delivering RESULT_OK for request 1000 finishes the registration screen.
        shadowOf(second).receiveResult(login.intent, Activity.RESULT_OK, null)
        assertTrue(second.isFinishing)
    }

    @Test
    fun loginShowsEveryErrorAtOnceAndSendsNothing() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The e-mail has no @ and the password is left blank. One click yields both errors, and
        // the hidden progress view shows that no request began.
        activity.binding.emailInput.setText("ann")
        activity.binding.loginButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.please_enter_email), activity.binding.emailLayout.error)
        assertEquals(activity.getString(R.string.please_enter_password), activity.binding.passwordLayout.error)
        assertEquals(View.GONE, activity.binding.progress.visibility)
    }

    @Test
    fun registerChecksEachFieldAndTheMismatchReplacesTheBlankMessage() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Only the password is filled in. The e-mail shows its blank message, the password shows
        // no error, and the repeat field shows the mismatch message instead of a blank one.
        activity.binding.passwordInput.setText("secret3")
        activity.binding.registerButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.please_enter_email), activity.binding.emailLayout.error)
        assertNull(activity.binding.passwordLayout.error)
        assertEquals(activity.getString(R.string.passwords_dont_match), activity.binding.repeatPasswordLayout.error)

        // Old errors go first: only the blank password remains, and two blanks are no mismatch.
        activity.binding.emailInput.setText("cid@mail.example")
        activity.binding.passwordInput.setText("")
        activity.binding.registerButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The e-mail error is gone now that the field is filled. Both password fields are blank
        // and equal, so the repeat field shows the blank message.
        assertNull(activity.binding.emailLayout.error)
        assertEquals(activity.getString(R.string.please_enter_password), activity.binding.passwordLayout.error)
        assertEquals(activity.getString(R.string.please_enter_password), activity.binding.repeatPasswordLayout.error)
        // progressLayout staying hidden shows that the failed checks stopped the request.
        assertEquals(View.GONE, activity.binding.progressLayout.visibility)
    }
}
