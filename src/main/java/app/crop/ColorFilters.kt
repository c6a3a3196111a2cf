/*
 * Builds the colour matrix that AdjustFragment applies to its preview for brightness and contrast.
 */
package app.crop

import android.graphics.ColorMatrixColorFilter

object ColorFilters {
    /**
     * contrast and brightness run from -1 to 1, where 0 leaves the colours as they are. Contrast
     * stretches the channels around the middle grey; brightness shifts them by up to half the range.
     */
    @JvmStatic
    fun contrastBrightnessFilter(contrast: Float, brightness: Float): ColorMatrixColorFilter {
        val scale = contrast + 1f
        // Example: contrast 0.5 gives scale 1.5 and offset -63.75, so grey 127.5 stays 127.5 while
        // 200 becomes 236.25; contrast -1 with brightness 0 turns every channel flat grey.
        val offset = (1f - scale) * 127.5f + brightness * 127.5f
        // The alpha row is the identity, and results outside 0 to 255 are clamped.
        return ColorMatrixColorFilter(
            floatArrayOf(
                scale, 0f, 0f, 0f, offset,
                0f, scale, 0f, 0f, offset,
                0f, 0f, scale, 0f, offset,
                0f, 0f, 0f, 1f, 0f
            )
        )
    }
}
