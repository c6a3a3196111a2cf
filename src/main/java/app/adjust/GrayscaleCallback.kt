package app.adjust

import android.graphics.Bitmap

internal class GrayscaleCallback(private val fragment: AdjustFragment): (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // Shows the grayscale result; binding must still be non-null when called.
        fragment.binding!!.previewImage.setImageBitmap(bitmap)
    }
}
