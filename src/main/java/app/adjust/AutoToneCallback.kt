package app.adjust

import android.graphics.Bitmap

internal class AutoToneCallback(private val fragment: AdjustFragment): (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // A result that arrives after another filter was picked is dropped.
        if (fragment.filterType != AdjustFragment.FilterType.AUTO_TONE) return
        // Shows the auto-tone result; binding must still be non-null when this runs.
        fragment.binding!!.previewImage.setImageBitmap(bitmap)
    }
}
