/*
 * Finishes the hosting CropAndAdjustActivity with RESULT_OK once the callback receives true; a
 * false result leaves the activity open.
 */
package app.adjust

import android.app.Activity

import si.evlarix.faxapp.ui.main.crop.CropAndAdjustActivity

internal class CropDoneCallback(private val fragment: AdjustFragment) : (Boolean) -> Unit {
    override fun invoke(done: Boolean) {
        if (done) {
            (fragment.requireActivity() as CropAndAdjustActivity).setResult(Activity.RESULT_OK)
            (fragment.requireActivity() as CropAndAdjustActivity).finish()
        }
    }
}
