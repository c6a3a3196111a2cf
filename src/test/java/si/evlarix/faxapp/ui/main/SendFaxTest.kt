/*
 * Runs MainActivity's send flow against a local BackendServer and the billing TestStore. Without a
 * purchase the send button opens PurchaseActivity. With a purchase and a signed-in user, the pages
 * are uploaded and the fax is recorded on the server. Each test starts the server on a free port
 * with an uploads folder and points the app at it through the faxapp.api.url system property;
 * preferences and the store are reset around every test. Outcomes are read through the server's
 * own API, the files the app keeps and the message dialog tagged MessageDialogFragment.Tag.
 */
package si.evlarix.faxapp.ui.main

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.api.ApiClient
import app.api.AuthApi
import app.api.FaxApi
import app.api.PaymentApi
import app.flow.AppPrefs
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.topapp.faxapp.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import si.evlarix.api.models.data.SubscriptionPackage
import si.evlarix.api.models.requests.AuthorizeRequest
import si.evlarix.faxapp.FaxAppApplication
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import si.evlarix.faxapp.ui.purchase.PurchaseActivity
import java.io.File
import java.nio.file.Files
import si.evlarix.faxapp.idleUntil

/** The send button, behind the purchase gate, uploads the pages as a PDF. */
@RunWith(RobolectricTestRunner::class)
class SendFaxTest {
    /**
     * Each test instance gets a fresh temp folder; uploaded files land here, so an empty listing
     * means nothing reached the server.
     */
    private val uploads = Files.createTempDirectory("uploads").toFile()

    @Before
    fun startServer() {
        // Port 0 lets the server pick a free port, and start returns the one it got, which becomes
        // the base URL for the app's API calls.
        System.setProperty("faxapp.api.url", "http://localhost:${BackendServer.start(0, uploads)}/")
        AppPrefs.prefs.edit().clear().commit()
        BillingClient.TestStore.reset()
    }

    @After
    fun stopServer() {
        BackendServer.stop()
        // TestStore is shared static state, so its purchases are cleared here as well as before
        // the next test.
        BillingClient.TestStore.reset()
    }

    @Test
    fun unpaidOpensThePaywallAndPaidSendsThePdf() {
        val pages = List(2) { i ->
            File(FaxAppApplication.getFaxPagesDir(), "page$i.jpg").apply {
                outputStream().use {
                    Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
                        .compress(Bitmap.CompressFormat.JPEG, 90, it)
                }
            }
        }
        AppPrefs.prefs.edit().putString("FaxApp.FaxPages", pages.joinToString(",", "[", "]") { "\"${it.absolutePath}\"" }).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { true }
        val fragment = activity.supportFragmentManager.findFragmentByTag("NewFaxFrag") as NewFaxFragment
        val input = fragment.binding!!.faxNumberInput.binding
        input.faxNumInput.setText("5550100")

        // No purchase: the paywall opens and nothing is sent.
        while (shadowOf(activity).nextStartedActivity != null) continue
        input.sendBtn.performClick()
        // peek leaves the intent queued, so the nextStartedActivity call below still returns it.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(uploads.list()!!.isEmpty())

        // A purchase in the store and a signed-in user without a subscription: linked, then sent.
        val api = ApiClient.getInstance()
        // The user is registered on the local server through the app's own AuthApi, and the token
        // is stored with saveUser, which is where AppPrefs.authHeader later comes from.
        val auth = runBlocking { api.create(AuthApi::class.java).register(AuthorizeRequest("ann@fax.test", "secret12", null)) }
        AppPrefs.saveUser(auth.data!!.token, "ann@fax.test")
        // This is the store purchase the app finds when it checks before sending; its package,
        // product and token are what the server must link to the user.
        BillingClient.TestStore.purchases.add(
            Purchase("""{"orderId":"GPA.1","packageName":"com.topapp.faxapp","productId":"subscription_week_0","purchaseToken":"token-1"}""", "")
        )
        // A number the server refuses: the error dialog, nothing stored.
        input.faxNumInput.setText("12")
        input.sendBtn.performClick()
        idleUntil { dialog(activity) != null }
        assertEquals(activity.getString(R.string.fax_not_sent_error), dialog(activity)!!.requireArguments().getString("MessageDialogFragment.Message"))
        assertTrue(uploads.list()!!.isEmpty())
        (dialog(activity)!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { dialog(activity) == null }

        // Checked below as +15550100: the space is dropped and +1 is put in front.
        input.faxNumInput.setText("555 0100")
        input.sendBtn.performClick()
        // The pages go on a background thread; the number field is emptied after them.
        idleUntil { fragment.viewModel.pages.isEmpty() && input.faxNumInput.text.isEmpty() && dialog(activity) != null }

        val header = AppPrefs.authHeader
        val user = runBlocking { api.create(PaymentApi::class.java).getUser(header) }.body()!!
        // The server has linked the store purchase to the user, so the subscription names the
        // purchase's package and product.
        assertEquals(SubscriptionPackage("com.topapp.faxapp", "subscription_week_0", 0), user.subscription!!.packageName)
        val fax = runBlocking { api.create(FaxApi::class.java).getHistory(header) }.body()!!.single()
        // Two stored pages make one two-page PDF.
        assertEquals(2, fax.num_of_pages)
        assertEquals("+15550100", fax.to_number)
        assertTrue(File(FaxAppApplication.getSentFaxesDir(), fax.filename!!).exists())
        // The sent PDF is kept in the sent-faxes folder with a JPEG thumbnail named after it, e.g.
        // abc.pdf gives thumbnails/abc.jpg.
        assertTrue(File(activity.filesDir, "thumbnails/" + fax.filename!!.removeSuffix(".pdf") + ".jpg").exists())

        // The success dialog; the inputs are cleared and OK opens the sent faxes.
        val dialog = dialog(activity)!!
        assertEquals(activity.getString(R.string.fax_sent_success_msg), dialog.requireArguments().getString("MessageDialogFragment.Message"))
        assertEquals("", input.faxNumInput.text.toString())
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        // OK on the success dialog switches the bottom navigation to the sent faxes page.
        assertEquals(R.id.sent_faxes_page, activity.binding.bottomNavigation.selectedItemId)
    }

    @Test
    fun aSendStoppedBeforeTheUploadShowsTheErrorDialog() {
        val page = File(FaxAppApplication.getFaxPagesDir(), "page.jpg").apply {
            outputStream().use { Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        AppPrefs.prefs.edit().putString("FaxApp.FaxPages", "[\"${page.absolutePath}\"]").commit()
        val auth = runBlocking { ApiClient.getInstance().create(AuthApi::class.java).register(AuthorizeRequest("cy@fax.test", "secret12", null)) }
        AppPrefs.saveUser(auth.data!!.token, "cy@fax.test")
        BillingClient.TestStore.purchases.add(
            Purchase("""{"orderId":"GPA.2","packageName":"com.topapp.faxapp","productId":"subscription_week_0","purchaseToken":"token-2"}""", "")
        )
        // The activity is built only after the page, the user and the purchase are in place, so
        // each failure below comes from the case it sets up.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { true }
        val fragment = activity.supportFragmentManager.findFragmentByTag("NewFaxFrag") as NewFaxFragment
        fragment.binding!!.faxNumberInput.binding.faxNumInput.setText("5550100")
        // Each failing send must show the message dialog with the expected text and hide the
        // spinner; the dialog is closed before returning, so the next call waits for a new one.
        fun sendShowsError(message: String) {
            fragment.binding!!.faxNumberInput.binding.sendBtn.performClick()
            idleUntil { dialog(activity) != null }
            assertTrue(dialog(activity)!!.requireArguments().getString("MessageDialogFragment.Message")!!.contains(message))
            assertEquals(View.GONE, activity.binding.spinnerView.visibility)
            (dialog(activity)!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { dialog(activity) == null }
        }

        // A page whose image is gone, then a PDF that can't be written (its folder is a file).
        fragment.viewModel.pages.add(File(FaxAppApplication.getFaxPagesDir(), "gone.jpg").absolutePath)
        sendShowsError(activity.getString(R.string.fax_not_sent_error))
        // removeAt(1) drops that path, leaving the real page at index 0.
        fragment.viewModel.pages.removeAt(1)
        // deleteRecursively removes the sent-faxes folder, and writeText puts a plain file at its
        // path, so nothing can be written inside it; it is deleted again before the next case.
        val sentFaxes = FaxAppApplication.getSentFaxesDir().apply { deleteRecursively(); writeText("") }
        sendShowsError(activity.getString(R.string.fax_not_sent_error))
        sentFaxes.delete()
        // The server can't be reached.
        BackendServer.stop()
        // The dialog text only needs to contain the connection error.
        sendShowsError("Failed to connect")
        // None of the three cases reached the upload, so the folder stays empty.
        assertTrue(uploads.list()!!.isEmpty())
    }

    /**
     * Null once the dialog has been dismissed, because the cast is to a nullable type.
     */
    private fun dialog(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag("MessageDialogFragment.Tag") as DialogFragment?
}
