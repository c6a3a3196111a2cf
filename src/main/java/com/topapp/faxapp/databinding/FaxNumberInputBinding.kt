package com.topapp.faxapp.databinding

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import si.evlarix.faxapp.ui.controls.FaxButton

/** Views of layout/fax_number_input_view.xml. */
class FaxNumberInputBinding(
    val root: ConstraintLayout,
    val countryCodeText: TextView,
    val countryIcon: ImageView,
    val countryNameText: TextView,
    val faxNumInput: EditText,
    val layoutEdittextInput: LinearLayout,
    val layoutFaxNumInput: RelativeLayout,
    val pickContactIcon: ImageView,
    val sendBtn: FaxButton,
)
