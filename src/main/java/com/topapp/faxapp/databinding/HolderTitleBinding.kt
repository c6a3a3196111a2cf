/*
 * Wraps the holder_title layout after inflating it. Its root must be a ConstraintLayout, or the
 * cast throws.
 */
package com.topapp.faxapp.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.topapp.faxapp.R

/** View binding of layout/holder_title.xml. */
class HolderTitleBinding(val root: ConstraintLayout) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HolderTitleBinding {
            // Passing the parent here only gives the root its layout params. Attaching happens on
            // the next line, and a null parent skips it.
            val root = inflater.inflate(R.layout.holder_title, parent, false) as ConstraintLayout
            if (attachToParent) parent?.addView(root)
            return HolderTitleBinding(root)
        }
    }
}
