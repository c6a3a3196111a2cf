package app.adjust

import android.graphics.Bitmap

internal class BwCallback(private val fragment: AdjustFragment): (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // Shows the black-and-white result; binding must still be non-null here.
        fragment.binding!!.previewImage.setImageBitmap(bitmap)
    }
}
