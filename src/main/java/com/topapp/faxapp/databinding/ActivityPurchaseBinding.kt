/*
 * Inflates the purchase layout without a parent and resolves the fragment container and the
 * progress overlay by id, failing at once if either is missing.
 */
package com.topapp.faxapp.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.topapp.faxapp.R

/**
 * View binding of layout/activity_purchase.xml. The progress overlay is shown as progress and
 * hidden as loadingOverlay: one view under both names.
 */
class ActivityPurchaseBinding(
    val root: FrameLayout,
    val fragmentContainer: FrameLayout,
    val progress: FrameLayout,
) {
    /**
     * A computed getter with no backing field, so it always returns the current progress view.
     */
    val loadingOverlay: View get() = progress

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityPurchaseBinding {
            // With no parent, the root's layout_ attributes are not applied during inflation.
            val root = inflater.inflate(R.layout.activity_purchase, null, false) as FrameLayout
            return ActivityPurchaseBinding(
                root,
                root.findViewById<FrameLayout>(R.id.fragment_container)!!,
                root.findViewById<FrameLayout>(R.id.progress)!!,
            )
        }
    }
}
