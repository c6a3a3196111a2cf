/*
 * Puts a separate zoom matrix on top of the matrix that fits the image to the view. A pinch scales
 * it around the fingers' focus, and a one-finger drag moves it once the image is zoomed. Every
 * change rebuilds the image matrix.
 */
package si.evlarix.faxapp.ui.controls

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/** An image view that zooms with two fingers (1x to 5x) and pans with one. */
class ZoomClass(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val zoom = Matrix()
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamps the new total, then divides by the old total to get the step to apply. At
            // scale 4, a 1.5x pinch gives min(6, 5) / 4 = 1.25, which leaves the scale at 5.
            val factor = (scale * detector.scaleFactor).coerceIn(1f, 5f) / scale
            scale *= factor
            zoom.postScale(factor, factor, detector.focusX, detector.focusY)
            applyZoom()
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // The image pans only while no pinch runs and it is zoomed in, so a fitted image stays in
        // place.
        if (event.actionMasked == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress && scale > 1f) {
            zoom.postTranslate(event.x - lastX, event.y - lastY)
            applyZoom()
        }
        // These are updated on every event, the down event included, so the first move measures
        // its delta from where the finger landed.
        lastX = event.x
        lastY = event.y
        return true
    }

    private fun applyZoom() {
        // The fitted image matrix is kept and the zoom applied on top of it.
        val matrix = Matrix()
        matrix.setRectToRect(
            RectF(0f, 0f, (drawable?.intrinsicWidth ?: 0).toFloat(), (drawable?.intrinsicHeight ?: 0).toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER,
        )
        matrix.postConcat(zoom)
        scaleType = ScaleType.MATRIX
        imageMatrix = matrix
    }
}
