/*
 * Drives the magnifier while a crop point is dragged. Each move shows the magnifier and finds
 * which CropCorners entry lies nearest the touch. If that entry is where the magnifier sits, the
 * magnifier hops to a random other corner. It then aims its source at the touch point. Losing the
 * point hides it, and clearing the image does nothing.
 */
package app.adjust

import android.view.View

import app.util.CropCorners

import si.evlarix.faxapp.camera.CropImage
import si.evlarix.faxapp.ui.main.crop.CropFragment

internal class CropMoveListener(private val host: CropFragment) : CropImage.CropImageListener {

    override fun onImageCleared() {}

    override fun onPointMoved(x: Float, y: Float) {
        val magnifier = host.binding!!.magnifierView
        magnifier.visibility = View.VISIBLE
        // Dividing by the magnified view's size and rounding gives 0 or 1 per axis for touches
        // inside it, e.g. x=900 on a 1000-wide view rounds 0.9 to 1.
        val nearestX = Math.round(x / magnifier.magnifiedView.width)
        val nearestY = Math.round(y / magnifier.magnifiedView.height)
        val nearestCorner = CropCorners.values(3).firstOrNull { corner ->
            CropCorners.x(corner) == nearestX && CropCorners.y(corner) == nearestY
        } ?: 0
        // move the magnifier out of the way when the touched corner is where it sits
        if (nearestCorner == magnifier.corner) {
            // The random step runs from 1 to size-1, so after the modulo the new index always
            // differs from the current one.
            val nextCorner =
                (CropCorners.ordinal(magnifier.corner) + (Math.random() * (CropCorners.values(3).size - 1)).toInt() + 1) % CropCorners.values(3).size
            magnifier.corner = CropCorners.values(3)[nextCorner]
            magnifier.animate()
                .translationX((magnifier.magnifiedView.width * CropCorners.x(magnifier.corner) - if (CropCorners.x(magnifier.corner) != 0) magnifier.width else 0).toFloat())
                .translationY(magnifier.magnifiedView.y + magnifier.magnifiedView.height * CropCorners.y(magnifier.corner) - if (CropCorners.y(magnifier.corner) != 0) magnifier.height else 0)
                .start()
        }
        magnifier.sourceOffset[0] = x
        magnifier.sourceOffset[1] = y
        magnifier.invalidate()
    }

    override fun onPointLost() {
        host.binding!!.magnifierView.visibility = View.INVISIBLE
    }
}
