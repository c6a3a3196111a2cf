package app.adjust

import android.graphics.Bitmap

internal class BwCallback(private val fragment: AdjustFragment): (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // A result that arrives after another filter was picked is dropped.
        if (fragment.filterType != AdjustFragment.FilterType.BW) return
        // Shows the black-and-white result; binding must still be non-null here.
        fragment.binding!!.previewImage.setImageBitmap(bitmap)
    }
}
