/*
 * Wraps the holder_valla_nor layout after inflating it. Its root must be an ImageView, or the cast
 * throws a ClassCastException.
 */
package com.topapp.faxapp.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.topapp.faxapp.R

/** View binding of layout/holder_valla_nor.xml, whose root is the page image. */
class HolderVallaNorBinding(val root: ImageView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HolderVallaNorBinding {
            // The parent only lends layout params here. The root is added afterwards, and only
            // when attachToParent is set and the parent isn't null.
            val root = inflater.inflate(R.layout.holder_valla_nor, parent, false) as ImageView
            if (attachToParent) parent?.addView(root)
            return HolderVallaNorBinding(root)
        }
    }
}
