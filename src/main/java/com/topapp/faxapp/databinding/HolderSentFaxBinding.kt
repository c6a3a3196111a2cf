/*
 * Inflates one sent-fax row against the given parent and casts each looked-up view to its type,
 * attaching the row only when asked.
 */
package com.topapp.faxapp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.topapp.faxapp.R

/** View binding of layout/holder_sent_fax.xml. */
class HolderSentFaxBinding(
    val root: ConstraintLayout,
    val documentIcon: ImageView,
    val documentNumber: TextView,
    val documentDate: TextView,
    val statusText: TextView,
    val sendAgainBtn: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HolderSentFaxBinding {
            // Inflating against the parent without attaching gives the row the parent's layout
            // params, e.g. a RecyclerView's, while leaving attachment to the caller.
            val root = inflater.inflate(R.layout.holder_sent_fax, parent, false) as ConstraintLayout
            // When attachToParent is false, the caller or an adapter attaches the row; with a null
            // parent nothing is attached.
            if (attachToParent) parent?.addView(root)
            // A missing id makes the cast of null throw NullPointerException, and a view of
            // another type throws ClassCastException.
            return HolderSentFaxBinding(
                root,
                root.findViewById<View>(R.id.documentIcon) as ImageView,
                root.findViewById<View>(R.id.documentNumber) as TextView,
                root.findViewById<View>(R.id.documentDate) as TextView,
                root.findViewById<View>(R.id.statusText) as TextView,
                root.findViewById<View>(R.id.sendAgainBtn) as Button,
            )
        }
    }
}
