package com.topapp.faxapp.databinding

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout

/** Views of layout/holder_added_document.xml (one page of the new fax). */
class HolderAddedDocumentBinding(
    val root: FrameLayout,
    val deleteButton: FrameLayout,
    val previewImage: ImageView,
    val container: ConstraintLayout,
)
