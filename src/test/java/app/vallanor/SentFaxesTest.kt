/*
 * Runs the sent-faxes screens against a local BackendServer. Setup registers a user and sends four
 * PDFs. The tests check the history rows, open a fax's details to count its pages and share the
 * PDF, and resend a fax into the new-fax page. openHistory waits for all four rows and lays out
 * the list so that its view holders exist.
 */
package app.vallanor

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.ApiClient
import app.api.AuthApi
import app.api.FaxApi
import app.flow.AppPrefs
import com.topapp.faxapp.R
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import si.evlarix.api.models.requests.AuthorizeRequest
import si.evlarix.faxapp.FaxAppApplication
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import si.evlarix.faxapp.ui.main.sent_faxes.VallaNorActivity
import java.io.File
import si.evlarix.faxapp.idleUntil

/** The history of the signed-in user's faxes, a fax's details with share, and resend. */
@RunWith(RobolectricTestRunner::class)
class SentFaxesTest {

    /** The server holds four faxes of the signed-in user; only the newest one's file is on this device. */
    @Before
    fun sendFaxes() {
        // The API base URL is read from this property, so the client created below talks to the
        // local server on the port that start() returned.
        System.setProperty("faxapp.api.url", "http://localhost:${BackendServer.start()}/")
        // Clearing prefs first drops any user saved by an earlier test.
        AppPrefs.prefs.edit().clear().commit()
        val api = ApiClient.getInstance()
        // Registration returns the token the later requests need, and saveUser makes this account
        // the signed-in one.
        val token = runBlocking { api.create(AuthApi::class.java).register(AuthorizeRequest("bo@fax.test", "secret12", null)) }.data!!.token
        AppPrefs.saveUser(token, "bo@fax.test")
        val text = "multipart/form-data".toMediaType()
        // The files have 1, 3, 1 and 2 pages. The newest, here.pdf, has 2 pages, which is why the
        // details and resend tests expect two.
        listOf("one.pdf" to 1, "three.pdf" to 3, "failed.pdf" to 1, "here.pdf" to 2).forEach { (name, pages) ->
            val pdf = File(if (name == "here.pdf") FaxAppApplication.getSentFaxesDir() else FaxAppApplication.getInstance().cacheDir, name)
            PDDocument().use { doc -> repeat(pages) { doc.addPage(PDPage()) }; doc.save(pdf) }
            runBlocking {
                api.create(FaxApi::class.java).sendFax(
                    AppPrefs.authHeader,
                    MultipartBody.Part.createFormData("pdf", name, pdf.asRequestBody(text)),
                    "+15550100".toRequestBody(text),
                    name.toRequestBody(text),
                )
            }
        }
        // Faxes are numbered in the order they were sent, so fax 3 is failed.pdf and fax 4, the
        // newest, is here.pdf, which stays pending.
        BackendServer.setFaxStatus(3, "failed")
        BackendServer.setFaxStatus(4, "pending")
    }

    @After
    fun stopServer() = BackendServer.stop()

    @Test
    fun historyShowsNewestFirstWithStatusAndEmptyWhenSignedOut() {
        val (activity, list) = openHistory()
        val rows = (0 until 4).map { list.recyclerView.findViewHolderForAdapterPosition(it)!!.itemView }
        fun row(i: Int, id: Int) = rows[i].findViewById<TextView>(id)!!
        // Newest first: here.pdf pending with 2 pages, failed.pdf failed, three.pdf sent with 3
        // pages, one.pdf sent with 1 page.
        val expected = listOf(
            activity.getString(R.string.delivering_more, 2) to R.color.yellow,
            activity.getString(R.string.not_delivered) to R.color.red,
            activity.getString(R.string.sent_more, 3) to R.color.green,
            activity.getString(R.string.sent_one) to R.color.green,
        )
        expected.forEachIndexed { i, (text, colour) ->
            assertEquals(text, row(i, R.id.statusText).text.toString())
            assertEquals(ContextCompat.getColor(activity, colour), row(i, R.id.statusText).currentTextColor)
        }
        // The date shows as two-digit date fields, a four-digit year, then " at " and
        // hours:minutes.
        assertTrue(row(0, R.id.documentDate).text.matches(Regex("\\d\\d/\\d\\d/\\d{4} at \\d\\d:\\d\\d")))
        // Only the first row, here.pdf, which is the one fax with a local file, shows its resend
        // button.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), rows.map { it.findViewById<View>(R.id.sendAgainBtn)!!.visibility })
        assertEquals(View.GONE, list.emptyScreenGroup.visibility)

        // After signing out, leaving the history tab and selecting it again makes the list load
        // with no user.
        AppPrefs.prefs.edit().clear().commit()
        activity.binding.bottomNavigation.selectedItemId = R.id.new_fax_page
        activity.binding.bottomNavigation.selectedItemId = R.id.sent_faxes_page
        idle()
        assertEquals(View.VISIBLE, current(activity).binding!!.emptyScreenGroup.visibility)
        // Pulled to refresh while signed out, the indicator goes off again.
        val refresh = current(activity).binding!!.refreshLayout
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertFalse(refresh.isRefreshing)

        // Signed in with the server out of reach: an empty list, the indicator off.
        AppPrefs.saveUser("token", "bo@fax.test")
        // A token is saved but the server is down, so the load request fails.
        BackendServer.stop()
        activity.binding.bottomNavigation.selectedItemId = R.id.new_fax_page
        activity.binding.bottomNavigation.selectedItemId = R.id.sent_faxes_page
        idle()
        // A single idle isn't enough here, so the test waits until the indicator turns off.
        idleUntil { current(activity).binding!!.refreshLayout.isRefreshing == false }
        assertEquals(View.VISIBLE, current(activity).binding!!.emptyScreenGroup.visibility)
    }

    @Test
    fun detailsShowThePagesAndShareThePdf() {
        val (activity, list) = openHistory()
        list.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping a row starts the details activity; the started intent is taken from the shadow
        // and used to build the real activity.
        val details = Robolectric.buildActivity(VallaNorActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The progress bar hides once the pages are ready. The adapter then holds one item per
        // page, 2 for here.pdf.
        idleUntil { details.binding.progressBar.visibility == View.GONE }
        assertEquals(2, details.binding.recyclerView.adapter!!.itemCount)

        // FileProvider keeps each authority's roots in a static cache, which an earlier test's app filled.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Runs the share menu item as if it were tapped. The chooser's EXTRA_INTENT holds the real
        // send intent.
        details.binding.toolbar.menu.performIdentifierAction(R.id.share, 0)
        val chooser = shadowOf(details).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        assertEquals("com.topapp.faxapp.fileprovider", uri.authority)
        // Reading the shared URI through the content resolver proves that the provider serves the
        // file and that it still has 2 pages.
        assertEquals(2, Loader.loadPDF(activity.contentResolver.openInputStream(uri)!!.readBytes()).use { it.numberOfPages })
    }

    @Test
    fun resendFillsANewFaxPageWithTheFaxPages() {
        val (activity, list) = openHistory()
        list.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.sendAgainBtn)!!.performClick()
        idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag("NewFaxFrag") as NewFaxFragment
        // The test waits until the view model holds 2 pages, one per PDF page, each a .jpg file
        // that exists on disk.
        idleUntil { fragment.viewModel.pages.size == 2 }
        assertEquals(2, fragment.binding!!.recyclerView.adapter!!.itemCount)
        assertTrue(fragment.viewModel.pages.all { it.endsWith(".jpg") && File(it).exists() })
    }

    private fun openHistory(): Pair<MainActivity, com.topapp.faxapp.databinding.SentFaxesFragmentBinding> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.binding.bottomNavigation.selectedItemId = R.id.sent_faxes_page
        // Waits until the refresh ends and all four faxes are in the adapter. binding is null
        // until the fragment's view exists, hence the safe calls.
        idleUntil { current(activity).binding?.refreshLayout?.isRefreshing == false && current(activity).binding!!.recyclerView.adapter!!.itemCount == 4 }
        val list = current(activity).binding!!
        // Measuring and laying out the list at 360 by 2000 px gives it room for all four rows, so
        // findViewHolderForAdapterPosition returns a holder for each.
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.recyclerView.layout(0, 0, 360, 2000)
        // Drains the activities started while opening, so later nextStartedActivity calls see only
        // what the test itself triggers.
        while (shadowOf(activity).nextStartedActivity != null) continue
        return activity to list
    }

    /**
     * Takes the last SentFaxesFragment that the manager lists, so after tab switches the test
     * reads the most recent one.
     */
    private fun current(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<SentFaxesFragment>().last()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
