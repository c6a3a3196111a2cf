package databinding

import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import si.evlarix.faxapp.camera.CropImage
import si.evlarix.faxapp.camera.MagnifierView
import si.evlarix.faxapp.ui.controls.FaxButton

/** View binding of layout/fragment_crop.xml, built by CropFragment. */
class FragmentCropBinding(
    val root: ConstraintLayout,
    val cropView: CropImage,
    val magnifierView: MagnifierView,
    val nextBtn: FaxButton,
    val rotateBtn: ImageView,
    val toolbar: Toolbar,
)
