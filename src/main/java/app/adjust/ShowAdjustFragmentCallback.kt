/*
 * After a crop, stores the cropped bitmap on the activity, adds a new AdjustFragment tagged
 * "AdjustFragment" to the container and asks for the options menu to be rebuilt.
 */
package app.adjust

import android.graphics.Bitmap

import si.evlarix.faxapp.ui.main.crop.CropAndAdjustActivity
import si.evlarix.faxapp.ui.main.crop.CropFragment

internal class ShowAdjustFragmentCallback(private val host: CropFragment) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        (host.requireActivity() as CropAndAdjustActivity).croppedBitmap = bitmap
        val fragment = AdjustFragment()
        val transaction =
            (host.requireActivity() as CropAndAdjustActivity).supportFragmentManager.beginTransaction()
        transaction.add(
            (host.requireActivity() as CropAndAdjustActivity).binding.container.id,
            fragment,
            "AdjustFragment"
        )
        // commit() runs asynchronously, so the fragment may not be attached yet when the menu is
        // invalidated.
        transaction.commit()
        (host.requireActivity() as CropAndAdjustActivity).invalidateOptionsMenu()
    }
}
