/*
 * Routes clicks from many screens through one listener. kind picks a branch, and target is cast to
 * that branch's class, so a kind paired with the wrong target throws ClassCastException. Most
 * branches forward to a single call on the target. The crop branch (4) turns the crop view's state
 * into a paper ratio, runs a perspective crop in the ViewModel scope and hands the result to
 * ShowAdjustFragmentCallback. The scan branch (7) prepares a temp file and launches the camera.
 * Kinds outside 0–11 fall to the PurchaseTwoFragment branch.
 */
package app.login

import android.content.ActivityNotFoundException
import android.os.Environment
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.ump.UserMessagingPlatform
import com.topapp.faxapp.R
import app.adjust.EmptyAction
import app.adjust.PerspectiveCropTask
import app.adjust.ShowAdjustFragmentCallback
import app.attachments.AddedDocumentsAdapter
import app.attachments.newUuid
import app.flow.DismissListener
import app.purchase.PurchaseFourFragment
import app.purchase.PurchaseOneFragment
import app.purchase.PurchaseThreeFragment
import app.purchase.PurchaseTwoFragment
import app.settings.AccountFragment
import app.settings.SettingsFragment
import app.flow.executeAsyncTask
import java.io.File
import si.evlarix.faxapp.ui.login.LoginActivity
import si.evlarix.faxapp.ui.login.RegisterActivity
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.crop.CropAndAdjustActivity
import si.evlarix.faxapp.ui.main.crop.CropFragment
import si.evlarix.faxapp.ui.main.new_fax.FaxNumberInputView
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import si.evlarix.faxapp.ui.main.sent_faxes.VallaNorActivity
import si.evlarix.faxapp.ui.purchase.PurchaseActivity

// Shared click listener; kind selects the screen and action for target.
internal class ClickHandler(private val kind: Int, private val target: Any) : View.OnClickListener {
    /**
     * The clicked view v is never read; only kind and target decide the action.
     */
    override fun onClick(v: View?) {
        when (kind) {
            // Kinds 0 and 1 start a purchase query, and the callback carries the fetched purchases
            // back to the same activity.
            0 -> with(target as LoginActivity) {
                billingManager.queryPurchases(LoginPurchaseCallback(this))
            }
            1 -> with(target as RegisterActivity) {
                billingManager.queryPurchases(RegisterPurchaseCallback(this))
            }
            2 -> with(target as AccountFragment) {
                requireActivity().onBackPressed()
            }
            3 -> with(target as SettingsFragment) {
                UserMessagingPlatform.showPrivacyOptionsForm(
                    requireActivity(),
                    DismissListener { onPrivacyOptionsDismissed() },
                )
            }
            4 -> with(target as CropFragment) {
                // Rotation reduced to less than a full turn
                val rotation = binding!!.cropView.getImageRotation() - binding!!.cropView.getImageRotation() / 360 * 360
                // AUTO snaps the crop region's ratio to the nearest of six preset ratios; any
                // other format uses its own fixed ratio and ignores the drawn region.
                val ratio =
                    when (val paperFormat = (requireActivity() as CropAndAdjustActivity).imageFormat) {
                        CropAndAdjustActivity.PaperFormat.AUTO -> {
                            // The presets must stay in ascending order, because both the bounds
                            // checks and the binary search below depend on it; a value added out
                            // of order breaks both.
                            binding!!.cropView.getCropRegionRatio().let { aspectRatio ->
                                arrayOf(
                                    0.6067f,
                                    0.6481f,
                                    0.7081f,
                                    0.7714f,
                                    1.5428f,
                                    1.5454f,
                                ).run {
                                    when {
                                        // Ratio is lower than the smallest option
                                        aspectRatio < this[0] -> this[0]
                                        // Ratio is bigger than the largest option
                                        aspectRatio > this[5] -> this[5]
                                        // Otherwise take the matching or the nearest option
                                        else -> {
                                            // Binary search. Without an exact match the loop ends
                                            // with high = low - 1, so this[high] < aspectRatio < this[low],
                                            // both in range thanks to the two bounds checks above.
                                            var low = 0
                                            var high = 5
                                            // match is set only when aspectRatio equals a preset
                                            // exactly; otherwise it stays null and the nearest
                                            // neighbour is picked after the loop.
                                            var match: Float? = null
                                            while (low <= high) {
                                                val mid = (high + low) / 2
                                                if (aspectRatio < this[mid]) {
                                                    high = mid - 1
                                                } else if (aspectRatio > this[mid]) {
                                                    low = mid + 1
                                                } else {
                                                    match = this[mid]
                                                    break
                                                }
                                            }
                                            // Ties go to this[high], the smaller ratio. Example:
                                            // aspectRatio 0.7 ends with low at 0.7081 and high at 0.6481;
                                            // 0.0081 < 0.0519, so 0.7081 is chosen.
                                            match ?: if (this[low] - aspectRatio < aspectRatio - this[high]) this[low] else this[high]
                                        }
                                    }
                                }
                            }
                        }
                        else -> paperFormat.ratio
                    }
                // The bitmap, corner points, ratio and rotation are read here on the click's
                // thread and passed to the background task. The job is cancelled if the ViewModel
                // is cleared.
                viewModel.viewModelScope.executeAsyncTask(
                    onPreExecute = EmptyAction,
                    inBackground = PerspectiveCropTask(
                        binding!!.cropView.getBitmap(),
                        binding!!.cropView.getCropperPoints(),
                        ratio,
                        rotation,
                    ),
                    onPostExecute = ShowAdjustFragmentCallback(this),
                )
            }
            5 -> with(target as FaxNumberInputView) {
                showCountryMenu()
            }
            6 -> with(target as AddedDocumentsAdapter.ViewHolder) {
                // The position is taken when the click happens, not when the holder was bound.
                onDeleteClick(currentPosition())
            }
            7 -> with(target as NewFaxFragment) {
                hideSendFaxPane()
                // The camera writes its output into this temp file in the app's external Pictures
                // directory; newUuid in the prefix and createTempFile's own generated part keep
                // file names distinct.
                val file = File.createTempFile(
                    "Scan_$newUuid",
                    ".jpg",
                    requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                )
                // The camera gets only the content URI; pendingUri keeps the matching file path.
                pendingUri = file.absolutePath
                // The authority string must match a FileProvider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                val uri = FileProvider.getUriForFile(requireContext(), "com.topapp.faxapp.fileprovider", file)
                with(requireActivity() as MainActivity) {
                    try {
                        imageCaptureLauncher.launch(uri)
                    } catch (e: ActivityNotFoundException) {
                        showMessageDialog(
                            getString(R.string.camera_app_not_found),
                            getString(R.string.ok),
                            getString(R.string.error_title),
                        )
                    }
                }
                // The bottom sheet is hidden whether the camera launch succeeded or not.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            }
            8 -> with(target as VallaNorActivity) { finish() }
            9 -> with(target as PurchaseFourFragment) {
                // Selects the monthly subscription option by its product ID.
                setSelectedOption(monthlySku.productId)
            }
            10 -> with(target as PurchaseOneFragment) {
                (requireActivity() as PurchaseActivity).finish()
            }
            11 -> with(target as PurchaseThreeFragment) {
                startPurchase()
            }
            else -> with(target as PurchaseTwoFragment) {
                openPrivacyPolicy()
            }
        }
    }
}
