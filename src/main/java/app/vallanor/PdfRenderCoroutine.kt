/*
 * Converts every page of a PDF file into a JPEG in the fax pages directory and returns the
 * absolute paths in page order. A missing file gives an empty list.
 */
package app.vallanor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import si.evlarix.faxapp.FaxAppApplication

fun renderPdfToImages(file: File): List<String> {
    val imagePaths = mutableListOf<String>()

    if (!file.exists()) {
        return emptyList()
    }

    val fileDescriptor = ParcelFileDescriptor.open(
        file,
        ParcelFileDescriptor.MODE_READ_ONLY
    )

    val pdfRenderer = PdfRenderer(fileDescriptor)
    // PdfRenderer allows only one open page at a time, so each page is closed before the next
    // openPage call.
    for (pageIndex in 0 until pdfRenderer.pageCount) {
        val page = pdfRenderer.openPage(pageIndex)

        // The bitmap takes the page size in points, one pixel per point.
        val bitmap = Bitmap.createBitmap(
            page.width,
            page.height,
            Bitmap.Config.ARGB_8888
        )

        // The page is drawn over a white fill because JPEG stores no transparency.
        Canvas(bitmap).drawColor(Color.WHITE)

        page.render(
            bitmap,
            null,
            null,
            PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
        )

        // A random UUID prefix plus the temp-file suffix keeps names unique across calls.
        val imageFile = File.createTempFile(
            UUID.randomUUID().toString(),
            ".jpg",
            FaxAppApplication.getFaxPagesDir()
        )

        val outputStream = FileOutputStream(imageFile.absolutePath)
        outputStream.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            it.flush()
        }
        imagePaths.add(imageFile.absolutePath)

        bitmap.recycle()
        page.close()
    }

    pdfRenderer.close()

    return imagePaths
}
