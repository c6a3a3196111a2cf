/*
 * Inflates the adjust fragment's layout against the given parent, attaching it itself only when
 * asked, and resolves every view with requireViewById.
 */
package com.topapp.faxapp.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.slider.Slider
import com.topapp.faxapp.R
import si.evlarix.faxapp.ui.controls.FaxButton

/** View binding of layout/fragment_adjust.xml. */
class FragmentAdjustBinding(
    val root: LinearLayout,
    val toolbar: Toolbar,
    val previewImage: ImageView,
    val slider: Slider,
    val filterNavigation: BottomNavigationView,
    val toolNavigation: BottomNavigationView,
    val saveBtn: FaxButton,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAdjustBinding {
            // Inflating against the parent without attaching lets the root take layout params from
            // the parent, while the next line decides whether it is attached.
            val root = inflater.inflate(R.layout.fragment_adjust, parent, false) as LinearLayout
            // When attachToParent is true but the parent is null, nothing is attached.
            if (attachToParent) parent?.addView(root)
            // requireViewById throws IllegalArgumentException for a missing id, so binding fails
            // at once rather than holding a null view.
            return FragmentAdjustBinding(
                root,
                root.requireViewById<Toolbar>(R.id.toolbar),
                root.requireViewById<ImageView>(R.id.previewImage),
                root.requireViewById<Slider>(R.id.slider),
                root.requireViewById<BottomNavigationView>(R.id.filterNavigation),
                root.requireViewById<BottomNavigationView>(R.id.toolNavigation),
                root.requireViewById<FaxButton>(R.id.saveBtn),
            )
        }
    }
}
