/*
 * Drives MainActivity's new-fax screen under Robolectric. The camera, file picker, crop screen and
 * contacts app are played by reading the intents the activity starts and answering them with
 * receiveResult. start() builds the activity and drains the main looper, so the fragment tagged
 * NewFaxFrag can be fetched. Results are read from the fragment's view model, its list adapter and
 * the FaxApp.FaxPages preference. Preferences are cleared before every test, and tests that need
 * pages write small JPEGs and store their paths first, so no page list carries over between tests.
 */
package si.evlarix.faxapp.ui.main

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.attachments.AddedDocumentsAdapter
import app.flow.AppPrefs
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import si.evlarix.faxapp.FaxAppApplication
import si.evlarix.faxapp.ui.main.crop.CropAndAdjustActivity
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import si.evlarix.faxapp.ui.main.new_fax.ZoomImageActivity
import java.io.File
import java.io.OutputStream
import kotlinx.coroutines.runBlocking
import si.evlarix.faxapp.idleUntil

/** The new fax page, with the device's apps played by answering their intents. */
@RunWith(RobolectricTestRunner::class)
class NewFaxTest {

    @Before
    fun clearPages() {
        // commit() writes synchronously, unlike apply(), so the page list is already empty when
        // start() reads it.
        AppPrefs.prefs.edit().clear().commit()
    }

    @Test
    fun pagesAreAddedFromTheCameraAndFromFiles() {
        val (activity, fragment) = start()
        val sheet = fragment.binding!!.bottomSheet

        // Camera: the picture is written where the app asked, then cropped and added.
        sheet.useCameraBtn.performClick()
        // nextStartedActivityForResult pops the oldest recorded request, so each read uses up the
        // intent it checks; the camera request must be the first one queued.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The activity passes the URI for the picture in EXTRA_OUTPUT, so the JPEG is written
        // there before success is reported, and the result carries no data Intent.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(output)!!.use(::writeJpeg)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        answerCrop(activity)
        // idleUntil keeps running the looper until the count reaches 1, so the test does not
        // depend on how many tasks adding a page takes.
        idleUntil { fragment.viewModel.pages.size == 1 }

        // Files: an image goes through crop and adjust, a PDF becomes one page per PDF page.
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        // The image goes in the app's external pictures folder because pickFile hands it out
        // through the FileProvider, which can only share files under its configured paths.
        val image = File(dir, "picked.jpg").apply { outputStream().use(::writeJpeg) }
        pickFile(activity, fragment, image)
        answerCrop(activity)
        idleUntil { fragment.viewModel.pages.size == 2 }

        val pdf = File(dir, "picked.pdf")
        // Two blank PDPages make a two-page PDF, so the count goes from 2 to 4, one page per PDF
        // page; no crop request follows, which is why answerCrop is not called here.
        PDDocument().use { doc -> repeat(2) { doc.addPage(PDPage()) }; doc.save(pdf) }
        pickFile(activity, fragment, pdf)
        idleUntil { fragment.viewModel.pages.size == 4 }
        // A damaged PDF adds no pages.
        runBlocking { fragment.viewModel.processPdfFromStorage(File(dir, "damaged.pdf").apply { writeText("not a PDF") }) }
        assertEquals(4, fragment.viewModel.pages.size)

        // The adapter's count must match the view model's list, so the screen and the data agree.
        assertEquals(4, fragment.binding!!.recyclerView.adapter!!.itemCount)
        // Each entry is a file path, passed as assertNotNull's message, so a failure names the
        // page whose image could not be decoded.
        fragment.viewModel.pages.forEach { assertNotNull(it, BitmapFactory.decodeFile(it)) }
    }

    @Test
    fun pagesAreZoomedDeletedAndKeptAcrossRestarts() {
        val pages = List(2) { File(FaxAppApplication.getFaxPagesDir(), "page$it.jpg").apply { outputStream().use(::writeJpeg) } }
        // The list is stored as a JSON-style array of quoted absolute paths, e.g.
        // ["/…/page0.jpg","/…/page1.jpg"], which start() then reads back as two pages.
        AppPrefs.prefs.edit().putString("FaxApp.FaxPages", pages.joinToString(",", "[", "]") { "\"${it.absolutePath}\"" }).commit()
        val (activity, fragment) = start()
        val list = fragment.binding!!.recyclerView
        assertEquals(2, list.adapter!!.itemCount)

        val row = list.findViewHolderForAdapterPosition(0) as AddedDocumentsAdapter.ViewHolder
        row.binding.previewImage.performClick()
        // The preview starts ZoomImageActivity without asking for a result, so it is read from
        // nextStartedActivity rather than from the for-result queue.
        val zoom = shadowOf(activity).nextStartedActivity
        assertEquals(ZoomImageActivity::class.java.name, zoom.component!!.className)
        // The recorded intent is replayed into a real ZoomImageActivity to check that the image
        // view gets a drawable from what it was given.
        val zoomActivity = Robolectric.buildActivity(ZoomImageActivity::class.java, zoom).setup().get()
        assertNotNull(zoomActivity.findViewById<android.widget.ImageView>(com.topapp.faxapp.R.id.zoomable_image)!!.drawable)

        // Deleting row 0 must remove both its list entry and its image file, leaving page1 as the
        // only path.
        row.binding.deleteButton.performClick()
        idleUntil { fragment.viewModel.pages.size == 1 }
        assertFalse(pages[0].exists())
        assertEquals(listOf(pages[1].absolutePath), fragment.viewModel.pages)

        // Recreated, as on rotation, the activity shows the restored new-fax page again.
        val recreated = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        // The fragment is looked up by its tag after recreate(), so the check fails if recreation
        // loses it or hides it.
        assertTrue((recreated.supportFragmentManager.findFragmentByTag("NewFaxFrag") as NewFaxFragment).isVisible)

        // A new start reads the stored list; delete all empties it for good.
        val (again, restarted) = start()
        assertEquals(listOf(pages[1].absolutePath), restarted.viewModel.pages)
        // clickMenuItem fires the options item as if tapped; the wait covers the clear, then the
        // stored value and the last file are checked.
        shadowOf(again).clickMenuItem(com.topapp.faxapp.R.id.delete_all)
        idleUntil { restarted.viewModel.pages.isEmpty() }
        // The key now holds the empty array, not a missing value.
        assertEquals("[]", AppPrefs.prefs.getString("FaxApp.FaxPages", null))
        assertFalse(pages[1].exists())
    }

    @Test
    fun aPickedContactSetsCountryAndNumberAndSendNeedsBoth() {
        val page = File(FaxAppApplication.getFaxPagesDir(), "page.jpg").apply { outputStream().use(::writeJpeg) }
        AppPrefs.prefs.edit().putString("FaxApp.FaxPages", "[\"${page.absolutePath}\"]").commit()
        // Registers the Contacts provider under the authority test.contacts, so the URI handed
        // back below resolves to its single row.
        Robolectric.setupContentProvider(Contacts::class.java, "test.contacts")
        val (activity, fragment) = start()
        val input = fragment.binding!!.faxNumberInput.binding

        // A number of only spaces must leave send disabled even though a stored page exists.
        input.faxNumInput.setText("  ")
        assertFalse(input.sendBtn.isEnabled)

        input.pickContactIcon.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        // The picker answers only with a URI; country and number must be read from the provider's
        // row.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.contacts/1")))

        // The expected values match the row's international number +442079460000: +44 gives the
        // country, and 2079460000 is what remains.
        assertEquals("United Kingdom", input.countryNameText.text.toString())
        assertEquals("2079460000", input.faxNumInput.text.toString())
        assertTrue(input.sendBtn.isEnabled)
    }

    /** The contacts app's answer: one phone entry with its number in international form. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query, whatever its URI, projection or selection, gets the same one-row cursor;
         * data1 and data4 are the column names the contacts data table uses for the number and its
         * normalized form.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("display_name", "data1", "data4")).apply { addRow(arrayOf("Office", "020 7946 0000", "+442079460000")) }
        override fun getType(uri: Uri): String? = null
        /**
         * The picking flow never writes, so these change nothing and report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * setup() runs create, start, resume and makes the activity visible; idling the main looper
     * then lets posted work finish before the fragment is looked up by its tag.
     */
    private fun start(): Pair<MainActivity, NewFaxFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.supportFragmentManager.findFragmentByTag("NewFaxFrag") as NewFaxFragment
    }

    /** Plays the file picker: the file is handed over through the app's FileProvider. */
    private fun pickFile(activity: MainActivity, fragment: NewFaxFragment, file: File) {
        fragment.binding!!.bottomSheet.addPhotosBtn.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // getUriForFile throws IllegalArgumentException if the authority is not the app's provider
        // or the file lies outside its paths; the activity then reads the file through its content
        // resolver.
        val uri = FileProvider.getUriForFile(activity, "com.topapp.faxapp.fileprovider", file)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Plays the crop screen: it gets the image's path and saves the cropped image there. */
    private fun answerCrop(activity: MainActivity) {
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropAndAdjustActivity::class.java.name, crop.intent.component!!.className)
        // The crop request carries the image as a path string, and decoding it proves the picture
        // was saved before crop was started.
        assertNotNull(BitmapFactory.decodeFile(crop.intent.getStringExtra("CropAndAdjust.ImageUri")))
        // OK with no data: the file at that path, left as it is, becomes the page.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null)
    }

    private fun writeJpeg(out: OutputStream) {
        // A 40 x 56 grey bitmap, a 1:1.4 shape close to A4, written as a quality-90 JPEG to
        // whatever stream is given.
        Bitmap.createBitmap(40, 56, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            .compress(Bitmap.CompressFormat.JPEG, 90, out)
    }
}
