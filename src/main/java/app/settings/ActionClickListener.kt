/*
 * Routes clicks from several screens through one listener: kind chooses the action, and value is
 * the screen object it acts on, cast to the type that kind expects. Kinds 0 to 6 each map to one
 * screen, and any other kind is treated as PurchaseThreeFragment's privacy link. A mismatched kind
 * and value fails with ClassCastException at click time.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.crop.CropAnimationListener
import app.dispatch2.RunnableDispatcher
import app.flow.AppPrefs
import app.purchase.PurchaseFourFragment
import app.purchase.PurchaseOneFragment
import app.purchase.PurchaseThreeFragment
import si.evlarix.faxapp.camera.CropImage
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.crop.CropFragment
import si.evlarix.faxapp.ui.main.new_fax.FaxNumberInputView
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import si.evlarix.faxapp.ui.onboarding.OnboardingOneActivity
import si.evlarix.faxapp.ui.onboarding.OnboardingTwoActivity
import si.evlarix.faxapp.ui.purchase.PurchaseActivity

class ActionClickListener(
   private val kind: Int,
   private val value: Any?
  ) : View.OnClickListener {

  public override fun onClick(view: View) {
    if (kind == 0) {
      val fragment: SettingsFragment = value as SettingsFragment
      // Signed-out users are sent to the purchase screen instead of the account page.
      if (!AppPrefs.isLoggedIn) {
        val context: Context = fragment.requireContext()
        context.startActivity(Intent(context, PurchaseActivity::class.java))
      } else {
        val activity: MainActivity = fragment.requireActivity() as MainActivity
        val accountFragment = AccountFragment()
        val fragmentManager: FragmentManager = activity.supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // The account page is added over the current content rather than replacing it, and no back
        // stack entry is made.
        transaction.add(activity.binding.fragmentContainer.id, accountFragment, null)
        transaction.commit()
      }

    } else if (kind == 1) {
      val fragment: CropFragment = value as CropFragment
      // The flag is cleared before the animation starts, so further clicks are ignored until
      // something sets it again.
      if (fragment.shouldAutoCrop) {
        fragment.shouldAutoCrop = false
        val binding = fragment.binding!!
        val runnable: RunnableDispatcher = RunnableDispatcher(5, fragment)
        val cropImage: CropImage = binding.cropView
        if (cropImage.bitmap != null) {
          // Each click turns the image a further 90 degrees counterclockwise, and layoutCrop runs
          // before the animation.
          cropImage.imageRotation -= 90
          cropImage.bitmap.width
          cropImage.bitmap.height
          cropImage.bitmap.height
          cropImage.layoutCrop()
          val rotationAngle: Float = cropImage.imageRotation.toFloat()
          val width: Float = cropImage.width.toFloat()
          val height: Float = cropImage.height.toFloat()
          // When turned sideways, shrink the image so it still fits the view
          val scale: Float
          // With a 400x800 view at -90 degrees, -90 % 180 is -90 rather than 0, so scale = 400/800
          // = 0.5. At -180 degrees the remainder is 0 and scale stays 1.
          if (height > width) {
            if ((rotationAngle % 180.0f) != 0.0f) {
              scale = width / height
            } else {
              scale = 1.0f
            }
          } else {
            if ((rotationAngle % 180.0f) != 0.0f) {
              scale = height / width
            } else {
              scale = 1.0f
            }
          }

          // CropAnimationListener receives the view and the dispatcher built above for this
          // fragment.
          cropImage.animate().rotation(rotationAngle).scaleX(scale).scaleY(scale).setListener(
              CropAnimationListener(cropImage, runnable)).start()
        }

      }

    } else if (kind == 2) {
      val inputView: FaxNumberInputView = value as FaxNumberInputView
      // If no listener is set, the send click is dropped.
      val listener = inputView.listener
      if (listener != null) {
        listener.onSendClicked()
      }

    } else if (kind == 3) {
      val fragment: NewFaxFragment = value as NewFaxFragment
      (fragment.requireActivity() as MainActivity).filePickerLauncher.launch("*/*")
      // The sheet is hidden right after the picker launches, and the picked file arrives through
      // the activity's launcher callback.
      fragment.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    } else if (kind == 4) {
      val activity: OnboardingOneActivity = value as OnboardingOneActivity
      val intent: Intent = Intent(activity, OnboardingTwoActivity::class.java)
      activity.onboardingTwoLauncher.launch(intent)
      // The first onboarding screen finishes after launching the second, so back does not return
      // to it.
      activity.finish()
    } else if (kind == 5) {
      val fragment: PurchaseFourFragment = value as PurchaseFourFragment
      val sku = fragment.valueSku
      // Re-selects the option whose id is the fragment's own valueSku.
      fragment.setSelectedOption(sku.skuId)
    } else if (kind == 6) {
      (value as PurchaseOneFragment).startPurchase()
    } else {
      (value as PurchaseThreeFragment).openPrivacyPolicy()
    }

  }
}
