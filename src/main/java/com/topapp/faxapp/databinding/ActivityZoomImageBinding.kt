package com.topapp.faxapp.databinding

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import si.evlarix.faxapp.ui.controls.ZoomClass

/** Views of layout/activity_zoom_image.xml. */
class ActivityZoomImageBinding(val root: ConstraintLayout, val toolbar: Toolbar, val zoomableImage: ZoomClass)
