/*
 * Maps the brightness, contrast and filters tabs to the fragment's selectTool; other ids are
 * ignored.
 */
package app.adjust

import android.view.MenuItem

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.topapp.faxapp.R

internal class ToolTabListener(private val fragment: AdjustFragment) : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.brightness -> fragment.selectTool(AdjustFragment.AdjustTool.BRIGHTNESS)
                R.id.contrast -> fragment.selectTool(AdjustFragment.AdjustTool.CONTRAST)
                R.id.filters -> fragment.selectTool(AdjustFragment.AdjustTool.FILTERS)
            }
            // Returning true for every item, even unmatched ones, keeps the tapped tab shown as
            // selected.
            return true
        }
    }
