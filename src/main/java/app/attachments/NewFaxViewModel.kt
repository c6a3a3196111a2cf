/*
 * Keeps the state of the new-fax screen: a country code index and fax number mirrored into
 * SavedStateHandle, and an ordered list of page image paths stored as JSON in AppPrefs under
 * "FaxApp.FaxPages". The init block restores both from saved state and the page list from prefs.
 * processPdfFromStorage renders each PDF page to a JPEG on the IO dispatcher, appends its path and
 * saves the list, while clearScanPaths deletes the files and saves an empty list. Any change to
 * pages is kept across restarts only once savePages runs afterwards.
 */
package app.attachments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import app.api.FaxApi
import app.flow.AppPrefs
import app.flow.CountryCodes
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import retrofit2.create
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import si.evlarix.faxapp.FaxAppApplication

/**
 * Each read yields a fresh random UUID, since the getter calls newUuid every time.
 */
val newUuid: String
    get() = NewFaxViewModel.newUuid()

class NewFaxViewModel(val savedStateHandle: SavedStateHandle) : ViewModel() {
    var countryCodeIndex: Int = 0
    var faxNumber: String = ""
    // The number as it is sent: whitespace stripped, as updateNumberInput does.
    val faxNumberFormatted: String
        get() = faxNumber.filterNot { it.isWhitespace() }
    // Holds absolute paths of page JPEGs in page order; the list is persisted only through
    // savePages.
    val pages: ArrayList<String> = ArrayList()
    val api: FaxApi = ApiClient.getInstance().create()

    companion object {
        fun newUuid(): String {
            return UUID.randomUUID().toString()
        }
    }

    init {
        countryCodeIndex = 0
        if (savedStateHandle.contains("countryCodeIndex")) {
            countryCodeIndex = savedStateHandle.get<Int>("countryCodeIndex")!!
        }
        faxNumber = ""
        if (savedStateHandle.contains("faxNumber")) {
            faxNumber = savedStateHandle.get<String>("faxNumber")!!
        }
        pages.clear()
        // With no stored value the list starts empty; otherwise the JSON array, e.g.
        // ["/p/a.jpg","/p/b.jpg"], is parsed and copied in order.
        val json: String? = AppPrefs.prefs.getString("FaxApp.FaxPages", null)
        val faxPages: List<String> = if (json == null) {
            ArrayList()
        } else {
            Gson().fromJson(json, Array<String>::class.java)!!.toCollection(ArrayList())
        }
        for (item: String in faxPages) {
            pages.add(item)
        }
    }

    fun savePages() {
        // SharedPreferences apply writes asynchronously, so the call returns before the disk write
        // finishes.
        val json: String = Gson().toJson(pages)
        AppPrefs.prefs.edit().putString("FaxApp.FaxPages", json).apply()
    }

    // Deletes every page file and empties the stored list
    fun clearScanPaths() {
        pages.forEach { File(it).delete() }
        pages.clear()
        savePages()
    }

    // Renders every page of the PDF to a JPEG file and appends it to the pages
    suspend fun processPdfFromStorage(file: File) {
        // A missing file, or a SecurityException or IOException (a damaged file) on open, adds
        // no pages.
        withContext(Dispatchers.IO) {
            if (!file.exists()) {
                return@withContext
            }
            val renderer: PdfRenderer = try {
                val descriptor: ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                PdfRenderer(descriptor)
            } catch (e: SecurityException) {
                return@withContext
            } catch (e: IOException) {
                return@withContext
            }
            val pageCount: Int = renderer.pageCount
            for (i in 0 until pageCount) {
                val page: PdfRenderer.Page = renderer.openPage(i)
                val width: Int = page.width
                val height: Int = page.height
                // For a 612 by 792 page, ratio is 0.7727, so maxWidth is 1582 and maxHeight 2048;
                // both sides fit, so sampleSize stays 1.
                val ratio: Float = width.toFloat() / height
                // Longer side is limited to 2048 px
                var maxHeight: Int = 2048
                val maxSize: Float = 2048f
                val maxWidth: Int
                if (width > height) {
                    maxHeight = (maxSize / ratio).toInt()
                    maxWidth = 2048
                } else {
                    maxWidth = (maxSize * ratio).toInt()
                }
                var sampleSize: Int
                if (height <= maxHeight && width <= maxWidth) {
                    sampleSize = 1
                } else {
                    val halfHeight: Int = height / 2
                    val halfWidth: Int = width / 2
                    sampleSize = 1
                    // sampleSize doubles while half of each side divided by it still reaches both
                    // limits; a 10000 by 8000 page gives limits 2048 by 1638, stops at 4 and
                    // renders 2500 by 2000.
                    while (halfHeight / sampleSize >= maxHeight && halfWidth / sampleSize >= maxWidth) {
                        sampleSize *= 2
                    }
                }
                val bitmap: Bitmap = Bitmap.createBitmap(width / sampleSize, height / sampleSize, Bitmap.Config.ARGB_8888)
                // PdfRenderer draws only page content, so the white fill gives the JPEG a white
                // background instead of transparent pixels.
                Canvas(bitmap).drawColor(Color.WHITE)
                // Null clip and transform scale the page to fill the whole bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                val name: String = UUID.randomUUID().toString()
                // createTempFile uses name as a prefix and adds its own suffix before ".jpg", so
                // each page gets a distinct file.
                val pageFile: File = File.createTempFile(name, ".jpg", FaxAppApplication.getFaxPagesDir())
                FileOutputStream(pageFile.absolutePath).use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    stream.flush()
                }
                pages.add(pageFile.absolutePath)
                bitmap.recycle()
                // PdfRenderer allows one open page at a time, so each page is closed before the
                // next openPage.
                page.close()
            }
            renderer.close()
            // The list is saved once, after all pages have been added.
            savePages()
        }
    }

    // Splits a full number into a known country code and the rest, else takes the plain number
    fun updateNumberInput(phone: String?, normalizedNumber: String?) {
        if (normalizedNumber != null) {
            val digitsOnly: String = normalizedNumber.filterNot { it.isWhitespace() }
            // The first country in list order whose dialCode prefixes the stripped number wins;
            // with "4420123" and a first match "44", faxNumber becomes "20123".
            val index: Int = CountryCodes.countries.indexOfFirst { digitsOnly.startsWith(it.dialCode) }
            if (index >= 0) {
                countryCodeIndex = index
                savedStateHandle["countryCodeIndex"] = index
                val countryCode = CountryCodes.countries[index]
                faxNumber = digitsOnly.removePrefix(countryCode.dialCode)
                savedStateHandle["faxNumber"] = faxNumber
                return
            }
        }
        // Reached when normalizedNumber is null or matches no code; countryCodeIndex is then left
        // unchanged.
        if (phone != null) {
            val digits: String = phone.filterNot { it.isWhitespace() }
            faxNumber = digits
            savedStateHandle["faxNumber"] = digits
        }
    }
}
