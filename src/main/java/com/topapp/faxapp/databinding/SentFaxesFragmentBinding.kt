/*
 * Inflates the sent_faxes_fragment layout and gathers its toolbar, refresh layout, list,
 * empty-screen group and new-fax button into one holder. Callers then reach these views as typed
 * fields instead of looking them up each time.
 */
package com.topapp.faxapp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.topapp.faxapp.R

/** View binding of layout/sent_faxes_fragment.xml. */
class SentFaxesFragmentBinding(
    val root: ConstraintLayout,
    val toolbar: Toolbar,
    val refreshLayout: SwipeRefreshLayout,
    val recyclerView: RecyclerView,
    val emptyScreenGroup: Group,
    val newFaxBtn: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SentFaxesFragmentBinding {
            // The parent only supplies layout params here. Attaching is done separately below, so
            // with a null parent the root is never attached.
            val root = inflater.inflate(R.layout.sent_faxes_fragment, parent, false) as ConstraintLayout
            if (attachToParent) parent?.addView(root)
            // Each view is found by id and then cast. If an id is missing, casting the null
            // throws. If a view has another type, the cast throws a ClassCastException.
            return SentFaxesFragmentBinding(
                root,
                root.findViewById<View>(R.id.toolbar) as Toolbar,
                root.findViewById<View>(R.id.refreshLayout) as SwipeRefreshLayout,
                root.findViewById<View>(R.id.recyclerView) as RecyclerView,
                root.findViewById<View>(R.id.emptyScreenGroup) as Group,
                root.findViewById<View>(R.id.newFaxBtn) as Button,
            )
        }
    }
}
