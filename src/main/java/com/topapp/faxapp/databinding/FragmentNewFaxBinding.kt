/*
 * Binds a view that is already inflated rather than inflating one, grouping the three bottom-sheet
 * views in a nested holder.
 */
package com.topapp.faxapp.databinding

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.topapp.faxapp.R
import si.evlarix.faxapp.ui.controls.FaxButton
import si.evlarix.faxapp.ui.main.new_fax.FaxNumberInputView

/** Views of layout/fragment_new_fax.xml. */
class FragmentNewFaxBinding(
    val root: CoordinatorLayout,
    val toolbar: Toolbar,
    val faxNumberInput: FaxNumberInputView,
    val recyclerView: RecyclerView,
    val addFaxFab: FaxButton,
    val bottomSheet: BottomSheet,
) {
    /** The sheet with the ways of adding pages. */
    class BottomSheet(val bottomSheet: ConstraintLayout, val addPhotosBtn: FaxButton, val useCameraBtn: FaxButton)

    companion object {
        /**
         * The view must be the CoordinatorLayout root, or the cast fails. All ids, including the
         * bottom-sheet buttons, are searched from the root, so each must be unique in the whole
         * layout; a missing id throws IllegalArgumentException.
         */
        fun bind(view: View) = FragmentNewFaxBinding(
            view as CoordinatorLayout,
            ViewCompat.requireViewById<Toolbar>(view, R.id.toolbar),
            ViewCompat.requireViewById<FaxNumberInputView>(view, R.id.fax_number_input_view),
            ViewCompat.requireViewById<RecyclerView>(view, R.id.recycler_view),
            ViewCompat.requireViewById<FaxButton>(view, R.id.add_fax_fab),
            BottomSheet(
                ViewCompat.requireViewById<ConstraintLayout>(view, R.id.bottom_sheet),
                ViewCompat.requireViewById<FaxButton>(view, R.id.add_photos_btn),
                ViewCompat.requireViewById<FaxButton>(view, R.id.use_camera_btn),
            ),
        )
    }
}
