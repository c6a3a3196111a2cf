/*
 * Handles results for MainActivity's launchers. Kind 0 passes a finished image result on to
 * cropping, and any other kind reacts to a permission answer by warning the user when it is
 * denied.
 */
package app.settings

import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog
import app.flow.DialogClickListener
import com.topapp.faxapp.R
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.crop.CropAndAdjustActivity
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment

class ActivityResultHandler(
   private val activity: MainActivity,
   private val kind: Int
  ) : ActivityResultCallback<Any> {

  public override fun onActivityResult(result: Any) {
    // kind 0 expects a Boolean success for the image at NewFaxFragment.pendingUri; every other kind
    // expects a Boolean permission grant.
    if (kind == 0) {
      val success = result as Boolean
      // Looks up the new-fax screen by its tag; if that screen is not attached, the result is
      // ignored.
      val fragment = activity.supportFragmentManager.findFragmentByTag("NewFaxFrag")
      if (fragment != null) {
        val newFax = fragment as NewFaxFragment
        // The crop screen opens only when the result succeeded and a URI is pending. Otherwise the
        // pending URI is cleared so that a stale one is not reused.
        if (success && !newFax.pendingUri.isBlank()) {
          val intent = Intent(newFax.context, CropAndAdjustActivity::class.java)
          intent.putExtra("CropAndAdjust.ImageUri", newFax.pendingUri)
          (newFax.requireActivity() as MainActivity).documentScanLauncher.launch(intent)
        } else {
          newFax.pendingUri = ""
        }
      }

    } else {
      val granted = result as Boolean
      if (!granted) {
        val message: String = activity.getString(R.string.Notifications_off_msg)
        val builder = AlertDialog.Builder(activity)
        // The title is empty, so the dialog shows only the notifications-off message with an OK
        // button.
        builder.setTitle("")
        builder.setMessage(message)
        val okText: String = activity.resources.getString(R.string.ok)
        builder.setPositiveButton(okText, DialogClickListener(DialogClickListener.CONTINUE, null))
        builder.create().show()
      }

    }
  }
}
