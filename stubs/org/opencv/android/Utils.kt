// Stand-in for OpenCV for Android's Utils (org.opencv.android), which the Linux OpenCV build
// (org.openpnp:opencv) lacks: copies an ARGB_8888 Bitmap's pixels into an RGBA Mat (CV_8UC4) and back.
package org.opencv.android

import android.graphics.Bitmap
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

object Utils {
    /** Fills mat with the bitmap's pixels as a CV_8UC4 RGBA image of the bitmap's size. */
    @JvmStatic
    fun bitmapToMat(bmp: Bitmap, mat: Mat) {
        val width = bmp.width
        val height = bmp.height
        val pixels = IntArray(width * height)
        // getPixels gives unpremultiplied colors; OpenCV copies the stored premultiplied bytes
        // unless unPremultiplyAlpha is set.
        bmp.getPixels(pixels, 0, width, 0, 0, width, height)
        val bytes = ByteArray(pixels.size * 4)
        for (i in pixels.indices) {
            val c = pixels[i]
            bytes[4 * i] = (c shr 16).toByte()
            bytes[4 * i + 1] = (c shr 8).toByte()
            bytes[4 * i + 2] = c.toByte()
            bytes[4 * i + 3] = (c ushr 24).toByte()
        }
        mat.create(height, width, CvType.CV_8UC4)
        mat.put(0, 0, bytes)
    }

    /** Draws mat (CV_8UC1 gray, CV_8UC3 RGB or CV_8UC4 RGBA, of the bitmap's size) into the bitmap. */
    @JvmStatic
    fun matToBitmap(mat: Mat, bmp: Bitmap) {
        // Throws IllegalArgumentException; OpenCV reports such a mismatch as a CvException.
        require(mat.rows() == bmp.height && mat.cols() == bmp.width) { "Mat and Bitmap differ in size" }
        val rgba = when (mat.type()) {
            CvType.CV_8UC4 -> mat
            CvType.CV_8UC3 -> Mat().also { Imgproc.cvtColor(mat, it, Imgproc.COLOR_RGB2RGBA) }
            CvType.CV_8UC1 -> Mat().also { Imgproc.cvtColor(mat, it, Imgproc.COLOR_GRAY2RGBA) }
            else -> throw IllegalArgumentException("Mat type must be CV_8UC1, CV_8UC3 or CV_8UC4")
        }
        val bytes = ByteArray(bmp.width * bmp.height * 4)
        rgba.get(0, 0, bytes)
        if (rgba !== mat) rgba.release()
        val pixels = IntArray(bmp.width * bmp.height)
        for (i in pixels.indices) {
            pixels[i] = (bytes[4 * i + 3].toInt() and 0xff shl 24) or
                (bytes[4 * i].toInt() and 0xff shl 16) or
                (bytes[4 * i + 1].toInt() and 0xff shl 8) or
                (bytes[4 * i + 2].toInt() and 0xff)
        }
        bmp.setPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
    }
}
