/*
 * Switches the preview filter from the bottom tabs. For the three processed filters, the choice is
 * stored on the fragment and a background job is started; its callback shows the result only if
 * that filter is still selected. Original shows the current bitmap at once. Any change then resets
 * contrast and brightness to zero and refreshes the preview.
 */
package app.adjust

import android.view.MenuItem

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.topapp.faxapp.R

internal class FilterTabListener(private val fragment: AdjustFragment) : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.auto_tone -> {
                    // Returning early also skips the reset below, so tapping the active filter
                    // again keeps the slider values.
                    if (fragment.filterType == AdjustFragment.FilterType.AUTO_TONE) return true
                    // Set before the job starts, so the callback's check compares against this
                    // choice and drops results from earlier taps.
                    fragment.filterType = AdjustFragment.FilterType.AUTO_TONE
                    fragment.filterViewModel.applyFilter(
                        fragment.currentBitmap(),
                        fragment.filterType,
                        AutoToneCallback(fragment)
                    )
                }
                R.id.bw -> {
                    if (fragment.filterType == AdjustFragment.FilterType.BW) return true
                    fragment.filterType = AdjustFragment.FilterType.BW
                    fragment.filterViewModel.applyFilter(
                        fragment.currentBitmap(),
                        fragment.filterType,
                        BwCallback(fragment)
                    )
                }
                R.id.grayscale -> {
                    if (fragment.filterType == AdjustFragment.FilterType.GRAYSCALE) return true
                    fragment.filterType = AdjustFragment.FilterType.GRAYSCALE
                    fragment.filterViewModel.applyFilter(
                        fragment.currentBitmap(),
                        fragment.filterType,
                        GrayscaleCallback(fragment)
                    )
                }
                R.id.original -> {
                    if (fragment.filterType == AdjustFragment.FilterType.ORIGINAL) return true
                    fragment.filterType = AdjustFragment.FilterType.ORIGINAL
                    fragment.binding!!.previewImage.setImageBitmap(fragment.currentBitmap())
                }
            }
            // Unmatched item ids also reach this reset, since the when has no else branch.
            fragment.contrast = 0.0f
            fragment.brightness = 0.0f
            fragment.updatePreview()
            return true
        }
    }
