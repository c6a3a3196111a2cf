/*
 * Cuts the quadrilateral given by normalized corners out of a bitmap and straightens it with a
 * perspective warp. It then applies a quarter-turn rotation and returns a new ARGB_8888 bitmap.
 * Corners are scaled to pixels, and the edge lengths from ImageProcessor.edgeLength set the output
 * size, optionally fitted to a fixed aspect ratio.
 */
package app.adjust

import android.graphics.Bitmap

import app.crop.ImageProcessor

import kotlin.math.min

import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

internal class PerspectiveCropTask(
    private val bitmap: Bitmap,
    private val corners: FloatArray,
    private val aspectRatio: Float,
    private val rotation: Int
) : () -> Bitmap {

    override fun invoke(): Bitmap {
        val imageMat = Mat()
        Utils.bitmapToMat(bitmap, imageMat)

        val transformedMat = Mat(imageMat.size(), imageMat.type())
        imageMat.copyTo(transformedMat)

        // Corners arrive as fractions of the image in the order top-left, bottom-left,
        // bottom-right, top-right, x before y; e.g. 0.5 on a 2000-wide image gives x=1000.
        val topLeftX = corners[0] * transformedMat.cols()
        val topLeftY = corners[1] * transformedMat.rows()
        val bottomLeftX = corners[2] * transformedMat.cols()
        val bottomLeftY = corners[3] * transformedMat.rows()
        val bottomRightX = corners[4] * transformedMat.cols()
        val bottomRightY = corners[5] * transformedMat.rows()
        val topRightX = corners[6] * transformedMat.cols()
        val topRightY = corners[7] * transformedMat.rows()

        val originalWidth = transformedMat.cols().toFloat()
        val originalHeight = transformedMat.rows().toFloat()

        val cornersOnOriginalImage = FloatArray(corners.size)
        var i = 0
        while (i < corners.size) {
            cornersOnOriginalImage[i] = (corners[i] * originalWidth)
            cornersOnOriginalImage[i + 1] = (corners[i + 1] * originalHeight)
            i += 2
        }

        val left = ImageProcessor.edgeLength(0, cornersOnOriginalImage)
        val top = ImageProcessor.edgeLength(1, cornersOnOriginalImage)
        val right = ImageProcessor.edgeLength(2, cornersOnOriginalImage)
        val bottom = ImageProcessor.edgeLength(3, cornersOnOriginalImage)

        // A ratio of zero or below means free cropping. Each output side is the mean of two edge
        // lengths, e.g. 800 and 1000 give 900.
        val freeAspectRatio = aspectRatio <= 0f
        var width: Int
        var height: Int
        if (freeAspectRatio) {
            width = ((right + left) / 2.0f).toInt()
            height = ((bottom + top) / 2.0f).toInt()
        } else {
            // With a fixed ratio, the shorter length of each pair is the starting size, and then
            // one side is trimmed to fit.
            width = min(right, left).toInt()
            height = min(bottom, top).toInt()
            val croppedAspectRatio = width.toFloat() / height.toFloat()
            // When both ratios lie on the same side of 1, the side that is too long is cut:
            // 900x600 (1.5) with ratio 1.25 gives width = 600*1.25 = 750, so 750x600.
            if (croppedAspectRatio >= 1.0f && aspectRatio >= 1.0f || croppedAspectRatio <= 1.0f && aspectRatio <= 1.0f) {
                if (croppedAspectRatio > aspectRatio) {
                    width = (height * aspectRatio).toInt()
                } else {
                    height = (width / aspectRatio).toInt()
                }
            } else if (croppedAspectRatio > aspectRatio) {
                height = (width * aspectRatio).toInt()
            } else {
                width = (height / aspectRatio).toInt()
            }
        }

        val croppedMat = Mat.zeros(height, width, CvType.CV_8UC4)

        // The source and target points pair up by row: top-left goes to (0, height), bottom-left
        // to (width, height), bottom-right to (width, 0) and top-right to (0, 0). Because put
        // writes by row index, the order of the calls below does not matter.
        val initialMatrix = Mat(4, 1, CvType.CV_32FC2)
        val finalMatrix = Mat(4, 1, CvType.CV_32FC2)
        initialMatrix.put(3, 0, topRightX.toDouble(), topRightY.toDouble())
        initialMatrix.put(2, 0, bottomRightX.toDouble(), bottomRightY.toDouble())
        initialMatrix.put(0, 0, topLeftX.toDouble(), topLeftY.toDouble())
        initialMatrix.put(1, 0, bottomLeftX.toDouble(), bottomLeftY.toDouble())
        finalMatrix.put(3, 0, 0.0, 0.0)
        finalMatrix.put(2, 0, croppedMat.cols().toDouble(), 0.0)
        finalMatrix.put(1, 0, croppedMat.cols().toDouble(), croppedMat.rows().toDouble())
        finalMatrix.put(0, 0, 0.0, croppedMat.rows().toDouble())

        val transformMatrix = Imgproc.getPerspectiveTransform(initialMatrix, finalMatrix)
        Imgproc.warpPerspective(
            transformedMat,
            croppedMat,
            transformMatrix,
            croppedMat.size()
        )
        transformedMat.release()
        initialMatrix.release()
        finalMatrix.release()
        imageMat.release()
        transformMatrix.release()

        var outputMat = croppedMat
        // Adding 360 first maps -90 to 270 before the cases below.
        val angle = (360 + rotation) % 360
        if (angle != 0) {
            val size = outputMat.size()
            val expectedSize = if (angle == 90 || angle == 270) {
                Size(outputMat.rows().toDouble(), outputMat.cols().toDouble())
            } else {
                size
            }
            val rotatedMat = Mat(expectedSize, outputMat.type())
            if (angle == 90 || angle == 270) {
                // A transpose then a horizontal flip turns the image 90° clockwise; with a
                // vertical flip it turns counter-clockwise. This is why width and height swap for
                // 90 and 270.
                Core.transpose(outputMat, rotatedMat)
                if (angle == 90) {
                    Core.flip(rotatedMat, rotatedMat, 1)
                } else {
                    Core.flip(rotatedMat, rotatedMat, 0)
                }
            } else if (angle == 180) {
                // Flipping both axes gives a 180° turn with the size unchanged.
                Core.flip(outputMat, rotatedMat, 1)
                Core.flip(rotatedMat, rotatedMat, 0)
            }
            outputMat.release()
            outputMat = rotatedMat
        }

        val resultBitmap =
            Bitmap.createBitmap(
                outputMat.cols(),
                outputMat.rows(),
                Bitmap.Config.ARGB_8888
            )
        Utils.matToBitmap(outputMat, resultBitmap)
        outputMat.release()
        return resultBitmap
    }
}
