/*
 * Builds the final adjusted image as a background job and reports success as a Boolean. It applies
 * the chosen filter as the preview does, then bakes in the contrast and brightness color filter by
 * drawing onto a fresh bitmap. Images whose longer side exceeds 1500 pixels are scaled down, and
 * the result is written to path as JPEG at quality 100. An IOException while writing returns
 * false; other exceptions propagate.
 */
package app.adjust

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import java.io.FileOutputStream
import java.io.IOException

import app.crop.ColorFilters
import app.crop.ImageProcessor

import kotlin.math.max

import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

internal class SaveAdjustedBitmapTask(
    private val bitmap: Bitmap,
    private val filter: AdjustFragment.FilterType,
    private val contrast: Float,
    private val brightness: Float,
    private val path: String
) : () -> Boolean {
    override fun invoke(): Boolean {
        var mat = Mat()
        Utils.bitmapToMat(bitmap, mat)

        when (filter) {
            AdjustFragment.FilterType.AUTO_TONE -> {
                mat = ImageProcessor.enhanceDocument(mat, false)
            }
            AdjustFragment.FilterType.BW -> {
                mat = ImageProcessor.enhanceDocument(mat, true)
            }
            AdjustFragment.FilterType.GRAYSCALE -> {
                val destination = Mat(mat.size(), CvType.CV_8UC1)
                // to single-channel gray
                Imgproc.cvtColor(mat, destination, Imgproc.COLOR_RGB2GRAY)
                mat.release()
                mat = destination
            }
            AdjustFragment.FilterType.ORIGINAL -> { /* no-op */ }
        }

        var resultBitmap =
            Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(mat, resultBitmap)

        val colorFilter = ColorFilters.contrastBrightnessFilter(contrast, brightness)
        val adjustedBitmap = Bitmap.createBitmap(resultBitmap.width, resultBitmap.height, resultBitmap.config!!)
        val canvas = Canvas(adjustedBitmap)
        val paint = Paint()
        paint.colorFilter = colorFilter
        // The color filter on the Paint applies contrast and brightness during this draw; the
        // pixels of resultBitmap itself stay unchanged.
        canvas.drawBitmap(resultBitmap, 0f, 0f, paint)
        resultBitmap = adjustedBitmap

        val maxDimension = max(resultBitmap.height, resultBitmap.width)
        if (maxDimension > 1500) {
            // Example: a 3000x2000 image gives scale 0.5 and is saved at 1500x1000; images up to
            // 1500 on both sides keep their size.
            val scale = 1500.0 / maxDimension
            resultBitmap = Bitmap.createScaledBitmap(
                resultBitmap,
                (resultBitmap.width * scale).toInt(),
                (resultBitmap.height * scale).toInt(),
                false
            )
        }

        return try {
            // use closes the stream even when compress or flush throws.
            FileOutputStream(path).use { out ->
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }
}
