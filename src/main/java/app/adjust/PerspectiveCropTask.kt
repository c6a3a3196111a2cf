package app.adjust

import android.graphics.Bitmap

import app.crop.ImageProcessor

import kotlin.math.min

import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

/**
 * corners holds four x,y pairs as fractions of the image size: top-left, bottom-left,
 * bottom-right, top-right.
 */
internal class PerspectiveCropTask(
    private val bitmap: Bitmap,
    private val corners: FloatArray,
    private val aspectRatio: Float,
    private val rotation: Int
) : () -> Bitmap {

    override fun invoke(): Bitmap {
        val imageMat = Mat()
        Utils.a(bitmap, imageMat)

        val transformedMat = Mat(imageMat.j(), imageMat.m())
        imageMat.c(transformedMat)

        // Fractions become pixels: 0.25 on a 1000 px wide image gives x = 250.
        val topLeftX = corners[0] * transformedMat.b()
        val topLeftY = corners[1] * transformedMat.i()
        val bottomLeftX = corners[2] * transformedMat.b()
        val bottomLeftY = corners[3] * transformedMat.i()
        val bottomRightX = corners[4] * transformedMat.b()
        val bottomRightY = corners[5] * transformedMat.i()
        val topRightX = corners[6] * transformedMat.b()
        val topRightY = corners[7] * transformedMat.i()

        val originalWidth = transformedMat.b().toFloat()
        val originalHeight = transformedMat.i().toFloat()

        // Each pair is scaled by width and height; the loop assumes an even number of values.
        val cornersOnOriginalImage = FloatArray(corners.size)
        var i = 0
        while (i < corners.size) {
            cornersOnOriginalImage[i] = (corners[i] * originalWidth)
            cornersOnOriginalImage[i + 1] = (corners[i + 1] * originalHeight)
            i += 2
        }

        val left = ImageProcessor.sideLength(0, cornersOnOriginalImage)
        val top = ImageProcessor.sideLength(1, cornersOnOriginalImage)
        val right = ImageProcessor.sideLength(2, cornersOnOriginalImage)
        val bottom = ImageProcessor.sideLength(3, cornersOnOriginalImage)

        // A non-positive aspectRatio averages opposite sides: left 400 and right 600 give width
        // 500.
        val limitedAspectRatio = aspectRatio <= 0f
        var width: Int
        var height: Int
        if (limitedAspectRatio) {
            width = ((right + left) / 2.0f).toInt()
            height = ((bottom + top) / 2.0f).toInt()
        } else {
            // Otherwise start from the shorter side of each pair, then trim one dimension to match
            // aspectRatio.
            width = min(right, left).toInt()
            height = min(bottom, top).toInt()
            val croppedAspectRatio = width.toFloat() / height.toFloat()
            if (croppedAspectRatio >= 1.0f && aspectRatio >= 1.0f || croppedAspectRatio <= 1.0f && aspectRatio <= 1.0f) {
                // Example: width 800, height 600, ratio 1.5; 1.33 is not greater, so height
                // becomes 800 / 1.5 = 533.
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

        val croppedMat = Mat.n(height, width, r8.a_2.b)

        val initialMatrix = Mat(4, 1, r8.a_2.c)
        val finalMatrix = Mat(4, 1, r8.a_2.c)
        // Indices 0–3 must line up between initialMatrix and finalMatrix; reordering only one side
        // changes how corners map.
        initialMatrix.f(3, topRightX.toDouble(), topRightY.toDouble())
        initialMatrix.f(2, bottomRightX.toDouble(), bottomRightY.toDouble())
        initialMatrix.f(0, topLeftX.toDouble(), topLeftY.toDouble())
        initialMatrix.f(1, bottomLeftX.toDouble(), bottomLeftY.toDouble())
        finalMatrix.f(3, 0.0, 0.0)
        finalMatrix.f(2, croppedMat.b().toDouble(), 0.0)
        finalMatrix.f(1, croppedMat.b().toDouble(), croppedMat.i().toDouble())
        finalMatrix.f(0, 0.0, croppedMat.i().toDouble())

        val transformMatrix = Imgproc.b(initialMatrix, finalMatrix)
        Imgproc.e(
            transformedMat,
            croppedMat,
            transformMatrix,
            croppedMat.j()
        )
        transformedMat.h()
        initialMatrix.h()
        finalMatrix.h()
        transformedMat.h()

        var outputMat = croppedMat
        // Adding 360 before the modulo maps negative turns too: −90 becomes 270.
        val angle = (360 + rotation) % 360
        if (angle != 0) {
            val size = outputMat.j()
            // Quarter turns swap width and height; 180 keeps the original size.
            val expectedSize = if (angle == 90 || angle == 270) {
                r8.d_2(outputMat.i(), outputMat.b())
            } else {
                size
            }
            val rotatedMat = Mat(expectedSize, outputMat.m())
            if (angle == 90 || angle == 270) {
                Core.f(outputMat, rotatedMat)
                if (angle == 90) {
                    Core.c(rotatedMat, rotatedMat, 1)
                } else {
                    Core.c(rotatedMat, rotatedMat, 0)
                }
            } else if (angle == 180) {
                Core.c(outputMat, rotatedMat, 1)
                Core.c(rotatedMat, rotatedMat, 0)
            }
            outputMat.h()
            outputMat = rotatedMat
        }

        // Sized from the final matrix, so quarter turns give swapped dimensions.
        val resultBitmap =
            Bitmap.createBitmap(
                outputMat.b(),
                outputMat.i(),
                Bitmap.Config.ARGB_8888
            )
        Utils.b(resultBitmap, outputMat)
        return resultBitmap
    }
}
