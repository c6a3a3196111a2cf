/*
 * A second click router with the same shape as ActionClickListener: kind picks the action, and
 * value, cast to the matching type, is its target. Kinds 0 to 5 map to named screens, and any
 * other kind closes the purchase activity from PurchaseTwoFragment.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.view.View
import app.adjust.AdjustFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.vallanor.SentFaxesAdapter
import app.purchase.PurchaseOneFragment
import app.purchase.PurchaseTwoFragment
import si.evlarix.faxapp.ui.WebViewActivity
import si.evlarix.faxapp.ui.main.crop.CropAndAdjustActivity
import si.evlarix.faxapp.ui.main.new_fax.FaxNumberInputView
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import si.evlarix.faxapp.ui.purchase.PurchaseActivity

class NavigationClickListener(
   private val kind: Int,
   private val value: Any?
  ) : View.OnClickListener {

  public override fun onClick(v: View) {
    if (kind == 0) {
      val fragment: SettingsFragment = value as SettingsFragment
      val context: Context = fragment.requireContext()
      val intent: Intent = Intent(context, WebViewActivity::class.java)
      // Opens the privacy page in the in-app web view, passing the address as an extra.
      intent.putExtra("WebViewActivity.Url", "https://www.appvendor.example/privacy/privacy.php")
      context.startActivity(intent)
    } else if (kind == 1) {
      val fragment: AdjustFragment = value as AdjustFragment
      (fragment.requireActivity() as CropAndAdjustActivity).saveAndFinish()
    } else if (kind == 2) {
      val inputView: FaxNumberInputView = value as FaxNumberInputView
      val listener = inputView.listener
      if (listener != null) {
        listener.onPickContactClicked()
      }

    } else if (kind == 3) {
      val fragment: NewFaxFragment = value as NewFaxFragment
      // Only hides the bottom sheet and takes no other action.
      fragment.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    } else if (kind == 4) {
      val holder: SentFaxesAdapter.SentFaxHolder = value as SentFaxesAdapter.SentFaxHolder
      // The holder's position is read at click time, so the resend callback gets the row's current
      // index.
      val position: Int = holder.position
      holder.onResendClick.invoke(position)
    } else if (kind == 5) {
      (value as PurchaseOneFragment).openPrivacyPolicy()
    } else {
      // Finishing the hosting activity closes the whole purchase flow, not just this page.
      val fragment: PurchaseTwoFragment = value as PurchaseTwoFragment
      (fragment.requireActivity() as PurchaseActivity).finish()
    }

  }
}
