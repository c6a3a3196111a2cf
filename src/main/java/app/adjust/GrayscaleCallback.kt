package app.adjust

import android.graphics.Bitmap

internal class GrayscaleCallback(private val fragment: AdjustFragment): (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // A result that arrives after another filter was picked is dropped.
        if (fragment.filterType != AdjustFragment.FilterType.GRAYSCALE) return
        // Shows the grayscale result; binding must still be non-null when called.
        fragment.binding!!.previewImage.setImageBitmap(bitmap)
    }
}
