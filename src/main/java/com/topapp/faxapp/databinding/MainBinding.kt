package com.topapp.faxapp.databinding

import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

/** Views of layout/activity_main.xml. */
class MainBinding(
    val root: ConstraintLayout,
    val fragmentContainer: FrameLayout,
    val spinnerView: RelativeLayout,
    val bottomNavigation: BottomNavigationView,
)
