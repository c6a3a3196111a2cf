/*
 * Handles the new-fax screen's input events: sending, picking a contact and editing the number. On
 * send, it builds a send routine and hands it, along with a progress callback and an error-dialog
 * callback, to the billing manager's purchase query through PurchasesFetchedListener. The routine
 * is not run directly here. When it runs, it renders the view model's page images into one PDF and
 * writes it to the sent-faxes folder. It then saves a JPEG thumbnail of the first page under the
 * same base name, posts the PDF and the full number through SendFaxCoroutine, and observes the
 * result on the fragment's view lifecycle.
 */
package si.evlarix.faxapp.ui.main.new_fax

import android.content.ActivityNotFoundException
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import androidx.lifecycle.liveData
import app.api.ApiClient
import app.api.PaymentApi
import com.topapp.faxapp.R
import app.flow.CountryCodes
import app.flow.PurchasesFetchedListener
import app.attachments.NewFaxViewModel
import app.attachments.SendFaxCoroutine
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import si.evlarix.faxapp.FaxAppApplication
import si.evlarix.faxapp.ui.main.MainActivity
import app.ui.MultiCallbackHandler
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import retrofit2.create

class FaxNumberListener internal constructor(val fragment: NewFaxFragment) :
    FaxNumberInputView.FaxNumberInputListener {
    override fun onSendClicked() {
        fragment.hideKeyboard()
        val activity = fragment.requireActivity() as MainActivity
        // Passed to PurchasesFetchedListener so it can show or hide the fragment's progress
        // indicator.
        val onProgressChanged: (Boolean) -> Unit = { fragment.setProgressVisible(it) }

        // The label lets an undecodable page end the routine early with return@sendFax. Pages,
        // country index and number are read from the view model when the routine runs, not when
        // Send is tapped.
        val sendFax = sendFax@{
            fragment.setProgressVisible(true)
            // A page that can't be read or a PDF that can't be written stops the send with the
            // error dialog.
            val onFailed = {
                fragment.setProgressVisible(false)
                activity.showMessageDialog(
                    fragment.getString(R.string.fax_not_sent_error),
                    fragment.getString(R.string.dialog_positive),
                    fragment.getString(R.string.error_title)
                )
            }

            val density: Float
            val longerSideDp: Int
            val viewModel = fragment.viewModel
            val pages = viewModel.pages


            val context = fragment.requireContext()
            val pdfDocument = PdfDocument()
            // Only the first page is decoded here, for the thumbnail, and it is decoded again in
            // the loop below. With no pages, or a first page that fails to decode, no thumbnail is
            // made.
            val bitmap = if (pages.isEmpty()) {
                null
            } else {
                pages[0].let { BitmapFactory.decodeFile(it) }

            }
            // small thumbnail of the first page, scaled so its longer side fits 48dp (landscape) or 64dp (portrait)
            val scaledBitmap = if (bitmap == null) {
                null
            } else {
                if (bitmap.width > bitmap.height) {
                    density = context.resources.displayMetrics.density
                    longerSideDp = 48

                } else {
                    density = context.resources.displayMetrics.density
                    longerSideDp = 64
                }
                // Example: a 2000x1000 landscape page at density 2.0 gives 96 px / 2000 = 0.048,
                // so the thumbnail is 96x48. The divisor is converted to Double, so the scale
                // keeps its fraction.
                val scale = (longerSideDp * density).toInt() / if (bitmap.width > bitmap.height) {
                    bitmap.width
                } else {
                    bitmap.height

                }.toDouble()
                Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * scale).toInt(),
                    (bitmap.height * scale).toInt(),
                    true
                )

            }

            // Each PDF page takes the bitmap's pixel size and its index as page number, and the
            // bitmap is drawn unscaled at the origin. Any page that fails to decode stops the
            // whole send through onFailed.
            for ((i, pagePath) in pages.withIndex()) {
                val pageBitmap = BitmapFactory.decodeFile(pagePath) ?: return@sendFax onFailed()
                val pageInfo = PdfDocument.PageInfo.Builder(
                    pageBitmap.width,
                    pageBitmap.height, i
                ).create()
                val page = pdfDocument.startPage(pageInfo)
                val canvas = page.canvas
                canvas.drawBitmap(pageBitmap, 0f, 0f, null)
                pdfDocument.finishPage(page)
            }
            var file: File?
            try {
                file = File(
                    FaxAppApplication.getSentFaxesDir(),
                    "scan_" + NewFaxViewModel.newUuid() + ".pdf"
                )
                // The document is written before it is closed. If any step throws IOException,
                // file becomes null, nothing is sent and the error dialog shows.
                val fileOutputStream = FileOutputStream(file)
                fileOutputStream.use {
                    pdfDocument.writeTo(fileOutputStream)
                    pdfDocument.close()
                    fileOutputStream.flush()
                    fileOutputStream.close()
                }
            } catch (e: IOException) {

                file = null
                onFailed()
            }
            // The thumbnail reuses the PDF's base name, so scan_<uuid>.pdf becomes
            // scan_<uuid>.jpg, tying the two files together by name.
            val data = if (file != null) {
                var fileName = file.name
                val dotPosition = fileName.lastIndexOf(".")
                if (dotPosition != -1) {
                    fileName = fileName.substring(0, dotPosition)
                }
                fileName += ".jpg"

                if (scaledBitmap != null) {
                    val thumbnailsDir = File(
                        FaxAppApplication.getInstance().getFilesDir(),
                        "thumbnails"
                    )
                    // Creates the thumbnails folder on first use, including any missing parents.
                    if (!thumbnailsDir.exists()) {
                        thumbnailsDir.mkdirs()
                    }
                    // a thumbnail that cannot be written does not stop the fax from being sent
                    try {
                        val fileOutputStream = FileOutputStream(File(thumbnailsDir, fileName))
                        fileOutputStream.use {
                            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream)
                        }
                    } catch (e: IOException) {
                    }
                }
                val mediaType = "multipart/form-data".toMediaType()
                val requestBodyMultipart = file.asRequestBody(mediaType)

                // The PDF goes in the form field "pdf" under its file name, and the same name is
                // also sent as a separate text part below.
                val fileMultipartBody = MultipartBody.Part.createFormData("pdf", file.name, requestBodyMultipart)

                val countries = CountryCodes.countries
                val countryIndex = viewModel.countryCodeIndex
                // countryCodeIndex must be a valid index into CountryCodes.countries, or this line
                // throws.
                val dialCode = countries[countryIndex].dialCode

                val dialCodeBuilder = StringBuilder().append(dialCode.trim())


                val dialCodeText = dialCodeBuilder.toString()
                val faxNumber = viewModel.faxNumberFormatted

                val faxNumberTrimmed = faxNumber.trim()

                // The number is the trimmed dial code joined directly to the trimmed formatted
                // number. For example, "+1" and " 5550100 " give "+15550100".
                val requestBodyString = (dialCodeText + faxNumberTrimmed).toRequestBody(mediaType)
                val requestBodyName = file.name.toRequestBody(mediaType)

                // liveData runs the SendFaxCoroutine block once it has an active observer. data is
                // null only when writing the PDF failed.
                liveData(
                    block = SendFaxCoroutine.sendFaxCoroutine(
                        viewModel,
                        fileMultipartBody,
                        requestBodyString,
                        requestBodyName
                    )
                )
            } else {
                null
            }
            if (data != null) {
                // Observing with the view lifecycle owner stops delivery when the fragment's view
                // is destroyed. Emitted values go to MultiCallbackHandler, built with 6 and the
                // fragment.
                data.observe(fragment.viewLifecycleOwner, MultiCallbackHandler(6, fragment))

            }
        }

        // onError shows a given message in an error dialog with no callback.
        val billingApi = ApiClient.getInstance().create() as PaymentApi
        val onError = {
            message: String ->
            val errorActivity = fragment.requireActivity() as MainActivity
            val string1 = fragment.getString(R.string.dialog_positive)
            val string2 = fragment.getString(R.string.error_title)
            errorActivity.showMessageDialog(message, string1, title = string2, callback = null)
        }
        // sendFax is only reached through this listener, after the purchase query, together with
        // the payment API client and onError.
        activity.billingManager.queryPurchases(
            PurchasesFetchedListener(activity, onProgressChanged, billingApi, sendFax, onError)
        )
    }

    override fun onPickContactClicked() {
        val activity = fragment.requireActivity() as MainActivity
        try {
            // The picker takes no input. On a device with no app to handle it,
            // ActivityNotFoundException is caught and shown as a dialog.
            activity.contactPickerLauncher.launch(null)
        } catch (e: ActivityNotFoundException) {
            activity.showMessageDialog(
                activity.getString(R.string.contacts_app_not_found),
                activity.getString(R.string.ok),
                title = activity.getString(R.string.error_title),
                callback = null
            )
        }
    }

    override fun onFaxNumberChanged() {
        // Each edit re-evaluates whether the Send button is enabled.
        fragment.updateSendButtonState()
    }
}
