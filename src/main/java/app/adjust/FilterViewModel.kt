/*
 * Runs a preview filter in the background and passes the new bitmap to a callback the caller
 * supplies. FilterComputation copies the bitmap into an OpenCV Mat and applies AUTO_TONE, BW,
 * grayscale or nothing. It then copies the result into a fresh ARGB_8888 bitmap of the Mat's size.
 */
package app.adjust

import android.graphics.Bitmap

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.crop.ImageProcessor
import app.flow.executeAsyncTask

import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

class FilterViewModel : ViewModel() {

    fun applyFilter(bitmap: Bitmap, filter: AdjustFragment.FilterType, onResult: (Bitmap) -> Unit) {
        // Nothing here cancels an earlier job, so overlapping calls can finish in any order;
        // callers must ignore stale results, as the filter callbacks do.
        viewModelScope.executeAsyncTask(
            onPreExecute = {},
            inBackground = FilterComputation(bitmap, filter),
            onPostExecute = onResult
        )
    }

    internal class FilterComputation(
        private val bitmap: Bitmap,
        private val filter: AdjustFragment.FilterType
    ) : () -> Bitmap {
        override fun invoke(): Bitmap {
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
                    // Gray conversion leaves one channel; matToBitmap expands a single-channel Mat
                    // back into the four-channel bitmap created below.
                    val destination = Mat(mat.size(), CvType.CV_8UC1)
                    // to single-channel gray
                    Imgproc.cvtColor(mat, destination, Imgproc.COLOR_RGB2GRAY)
                    mat.release()
                    mat = destination
                }
                AdjustFragment.FilterType.ORIGINAL -> { /* no-op */ }
            }
            val resultBitmap =
                Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888)
            Utils.matToBitmap(mat, resultBitmap)
            mat.release()
            return resultBitmap
        }
    }
}
