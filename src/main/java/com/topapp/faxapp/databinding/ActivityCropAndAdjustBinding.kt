/*
 * Inflates the crop-and-adjust layout without a parent and exposes its root FrameLayout twice, as
 * root and as container.
 */
package com.topapp.faxapp.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.topapp.faxapp.R

/** View binding of layout/activity_crop_and_adjust.xml: the root is the fragments' container. */
class ActivityCropAndAdjustBinding(val root: FrameLayout, val container: FrameLayout) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityCropAndAdjustBinding {
            val root = inflater.inflate(R.layout.activity_crop_and_adjust, null, false) as FrameLayout
            // The root is itself the container, so fragments placed in container become direct
            // children of root.
            return ActivityCropAndAdjustBinding(root, root)
        }
    }
}
