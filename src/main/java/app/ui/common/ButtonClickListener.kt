/*
 * One View.OnClickListener serves many screens. The integer mode fixed at construction selects a
 * branch in onClick, which casts target to that screen's type and performs its action, such as
 * closing a screen, opening login or mail, saving an adjusted image, or starting a purchase. Apart
 * from mode and target, nothing is kept between clicks.
 */
package app.ui.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.viewModelScope
import app.adjust.AdjustFragment
import app.adjust.CropDoneCallback
import app.adjust.NoOpAction
import app.adjust.SaveAdjustedBitmapTask
import app.vallanor.SentFaxesAdapter
import app.vallanor.SentFaxesFragment
import app.flow.AppPrefs
import app.purchase.PurchaseFourFragment
import app.purchase.PurchaseThreeFragment
import app.purchase.PurchaseTwoFragment
import app.settings.SettingsFragment
import app.flow.executeAsyncTask
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.topapp.faxapp.R
import si.evlarix.faxapp.ui.WebViewActivity
import si.evlarix.faxapp.ui.login.LoginActivity
import si.evlarix.faxapp.ui.login.RegisterActivity
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.crop.CropAndAdjustActivity
import si.evlarix.faxapp.ui.main.crop.CropFragment
import si.evlarix.faxapp.ui.main.new_fax.FaxNumberInputView
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import si.evlarix.faxapp.ui.main.new_fax.ZoomImageActivity
import si.evlarix.faxapp.ui.onboarding.OnboardingTwoActivity
import si.evlarix.faxapp.ui.purchase.PurchaseActivity

/**
 * mode picks the screen, and target must be of the matching type; a mismatch throws
 * ClassCastException at click time. Any mode above 12 or below 0 starts a purchase.
 */
class ButtonClickListener(private val mode: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // WebViewActivity: close
                val webViewActivity = target as WebViewActivity
                webViewActivity.onBackPressed()
            }
            1 -> {
                // RegisterActivity: navigate to LoginActivity
                val registerActivity = target as RegisterActivity
                val intent = Intent(registerActivity, LoginActivity::class.java)
                // Started for a result, so the outcome comes back to the register screen's
                // onActivityResult under request code 1000.
                registerActivity.startActivityForResult(intent, 1000)
            }
            2 -> {
                // SettingsFragment: contact support by e-mail
                val settingsFragment = target as SettingsFragment
                try {
                    val context = settingsFragment.requireContext()
                    val intent = Intent(Intent.ACTION_SENDTO)
                    // ACTION_SENDTO with the mailto: scheme limits the handlers to e-mail apps;
                    // the address and subject travel as extras.
                    intent.data = Uri.parse("mailto:")
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>("support@mail.example"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "My Fax - Android Support")
                    context.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    // With no e-mail app installed, startActivity throws ActivityNotFoundException
                    // and an error dialog with a single OK button is shown instead. No callback is
                    // passed, so BaseActivity forwards that dialog's button events nowhere.
                    val baseActivity = settingsFragment.requireActivity() as BaseActivity
                    val noEmailApp = settingsFragment.getString(R.string.cant_locate_email_app)
                    val okString = settingsFragment.getString(R.string.ok)
                    val title = settingsFragment.getString(R.string.error_title)
                    baseActivity.showMessageDialog(
                        noEmailApp,
                        okString,
                        title
                    )
                }
            }
            3 -> {
                // AdjustFragment: save adjusted image in the background
                val adjustFragment = target as AdjustFragment
                // The bitmap, contrast, brightness and filter are read when the button is tapped,
                // so the save uses the values as they stand at that moment.
                val filterViewModel = adjustFragment.viewModel.value
                val imageUri = (adjustFragment.requireActivity() as CropAndAdjustActivity).imageUri
                val bitmap = adjustFragment.currentBitmap()
                val contrast = adjustFragment.contrast
                val brightness = adjustFragment.brightness
                val filtersValue = adjustFragment.filterType
                val callback = CropDoneCallback(adjustFragment)
                // Runs in the view model's scope, which is cancelled when that view model is
                // cleared. SaveAdjustedBitmapTask also gets the image URI from the host
                // CropAndAdjustActivity, and CropDoneCallback is passed as the post-execute step.
                filterViewModel.viewModelScope.executeAsyncTask(
                    onPreExecute = NoOpAction,
                    inBackground = SaveAdjustedBitmapTask(bitmap, filtersValue, contrast, brightness, imageUri),
                    onPostExecute = callback
                )
            }
            4 -> {
                // CropFragment: cancel
                val cropFragment = target as CropFragment
                cropFragment.requireActivity().finish()
            }
            5 -> {
                // FaxNumberInputView: show country menu
                val inputView = target as FaxNumberInputView
                inputView.showCountryMenu()
            }
            6 -> {
                // NewFaxFragment: expand sheet
                val newFaxFragment = target as NewFaxFragment
                newFaxFragment.hideKeyboard()
                newFaxFragment.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
            7 -> {
                // ZoomImageActivity: close
                val zoomImageActivity = target as ZoomImageActivity
                zoomImageActivity.finish()
            }
            8 -> {
                // SentFaxHolder: details click
                val sentFaxHolder = target as SentFaxesAdapter.SentFaxHolder
                // The position is read at click time, so it reflects moves since binding;
                // RecyclerView reports -1 (NO_POSITION) while the holder has no current position.
                sentFaxHolder.onDetailsClick(sentFaxHolder.adapterPosition)
            }
            // setSelectedItemId behaves like a tap on that item, so any item-selected listener on
            // MainActivity's bottom navigation runs; the host must be MainActivity.
            9 -> {
                // SentFaxesFragment: go to creation page
                val sentFaxesFragment = target as SentFaxesFragment
                ((sentFaxesFragment.requireActivity() as MainActivity).binding.bottomNavigation.setSelectedItemId(
                    R.id.new_fax_page
                ))
            }
            10 -> {
                // OnboardingTwoActivity: finish with result
                val onboardingTwoActivity = target as OnboardingTwoActivity
                // The result is set before finish(), so the launching activity receives RESULT_OK.
                onboardingTwoActivity.setResult(Activity.RESULT_OK)
                // The seen flag is set both in memory and in preferences; the in-memory value
                // takes effect at once, while apply() writes to disk asynchronously.
                AppPrefs.isOnboardingSeen = true
                AppPrefs.prefs.edit().putBoolean("FaxApp.OnboardingSeen", true)
                    .apply()
                onboardingTwoActivity.finish()
            }
            // Both close branches finish the whole hosting PurchaseActivity, not just the
            // fragment, and any other host makes the cast throw.
            11 -> {
                // PurchaseFourFragment: close
                val purchaseFourFragment = target as PurchaseFourFragment
                (purchaseFourFragment.requireActivity() as PurchaseActivity).finish()
            }
            12 -> {
                // PurchaseThreeFragment: close
                val purchaseThreeFragment = target as PurchaseThreeFragment
                (purchaseThreeFragment.requireActivity() as PurchaseActivity).finish()
            }
            else -> {
                // PurchaseTwoFragment: start purchase
                val purchaseTwoFragment = target as PurchaseTwoFragment
                purchaseTwoFragment.startPurchase()
            }
        }
    }
}
