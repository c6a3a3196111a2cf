/*
 * Inflates the layout without a parent and casts each looked-up view to its type. A missing id
 * gives null, and casting null to a non-null type throws NullPointerException; a view of another
 * type throws ClassCastException.
 */
package com.topapp.faxapp.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.topapp.faxapp.R

/** View binding of layout/activity_valla_nor.xml. */
class ActivityVallaNorBinding(
    val root: ConstraintLayout,
    val toolbar: Toolbar,
    val recyclerView: RecyclerView,
    val progressBar: ProgressBar,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityVallaNorBinding {
            // With no parent, the root's layout_ attributes are not applied during inflation.
            val root = inflater.inflate(R.layout.activity_valla_nor, null, false) as ConstraintLayout
            // The arguments follow the constructor's order: toolbar, recycler view, progress bar.
            return ActivityVallaNorBinding(
                root,
                root.findViewById<View>(R.id.toolbar) as Toolbar,
                root.findViewById<View>(R.id.recyclerView) as RecyclerView,
                root.findViewById<View>(R.id.progressBar) as ProgressBar,
            )
        }
    }
}
