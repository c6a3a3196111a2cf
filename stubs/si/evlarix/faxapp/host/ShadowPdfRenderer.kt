// Host stand-in (Robolectric shadows) for android.graphics.pdf.PdfRenderer and its Page, which have
// no implementation on this host: Apache PDFBox reads the document, gives the page count and page
// sizes, and renders a page, which is then drawn into the target bitmap.
package si.evlarix.faxapp.host

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import javax.imageio.ImageIO

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    internal lateinit var document: PDDocument
    private lateinit var input: ParcelFileDescriptor
    internal var currentPage: PdfRenderer.Page? = null
    private var closed = false

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        // This reads from the descriptor's current position, whereas Android's PdfRenderer seeks
        // to the start of the file first.
        val bytes = FileInputStream(input.fileDescriptor).readBytes()
        document = try {
            Loader.loadPDF(bytes)
        } catch (e: InvalidPasswordException) {
            throw SecurityException("cannot create document. Error: password required")
        }
        this.input = input
    }

    @Implementation
    fun getPageCount(): Int {
        check(!closed) { "Already closed" }
        return document.numberOfPages
    }

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        check(!closed) { "Already closed" }
        check(currentPage == null) { "Current page not closed" }
        require(index in 0 until document.numberOfPages) { "Invalid page index" }
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, realRenderer),
            ClassParameter.from(Int::class.javaPrimitiveType, index),
        ).also { currentPage = it }
    }

    @Implementation
    fun close() {
        check(!closed) { "Already closed" }
        // Android throws here when a page is still open, but this stub closes that page instead.
        currentPage?.close()
        document.close()
        input.close()
        closed = true
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var renderer: ShadowPdfRenderer
    private var index = 0

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        this.renderer = Shadow.extract(renderer)
        this.index = index
    }

    /** The page's size in points, turned as the page says. */
    private fun size(): Pair<Float, Float> {
        val page = renderer.document.getPage(index)
        val box = page.cropBox
        return if (page.rotation % 180 == 0) box.width to box.height else box.height to box.width
    }

    @Implementation
    fun getIndex(): Int = index

    @Implementation
    fun getWidth(): Int = size().first.toInt()

    @Implementation
    fun getHeight(): Int = size().second.toInt()

    /** Without a transform the page is scaled to fill destClip, or the whole bitmap. */
    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        // renderMode is ignored and none of Android's argument checks run: Android throws
        // IllegalArgumentException for a bitmap that is not ARGB_8888, a destClip outside the
        // bitmap, a non-affine transform or an unsupported mode, and IllegalStateException once
        // the page is closed.
        val (pageWidth, pageHeight) = getWidth().toFloat() to getHeight().toFloat()
        val clip = destClip ?: Rect(0, 0, destination.width, destination.height)
        val toBitmap = transform ?: Matrix().apply {
            postScale(clip.width() / pageWidth, clip.height() / pageHeight)
            postTranslate(clip.left.toFloat(), clip.top.toFloat())
        }
        val mapped = RectF(0f, 0f, pageWidth, pageHeight).also { toBitmap.mapRect(it) }
        val scale = maxOf(mapped.width() / pageWidth, mapped.height() / pageHeight, 0.01f)
        val image = PDFRenderer(renderer.document).renderImage(index, scale, ImageType.ARGB)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        val pageBitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        val matrix = Matrix().apply {
            setScale(pageWidth / pageBitmap.width, pageHeight / pageBitmap.height)
            postConcat(toBitmap)
        }
        val canvas = Canvas(destination)
        canvas.clipRect(clip)
        canvas.drawBitmap(pageBitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        pageBitmap.recycle()
    }

    @Implementation
    fun close() {
        renderer.currentPage = null
    }
}
