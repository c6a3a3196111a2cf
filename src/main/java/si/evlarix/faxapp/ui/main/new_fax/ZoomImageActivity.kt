/*
 * Shows an image file full screen in a zoomable ZoomClass view below a toolbar. The file path
 * comes from the launching intent, and the toolbar's back arrow finishes the activity. The layout
 * is inflated without a parent, its required views are looked up into the binding, and the root
 * then becomes the content view.
 */
package si.evlarix.faxapp.ui.main.new_fax

import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.View
import com.topapp.faxapp.R
import com.topapp.faxapp.databinding.ActivityZoomImageBinding
import app.ui.common.BaseActivity
import si.evlarix.faxapp.ui.controls.ZoomClass

class ZoomImageActivity : BaseActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private lateinit var binding : ActivityZoomImageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_zoom_image, null, false)

        // A required child view is missing from the layout
        fun missingView(id: Int): Nothing {
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        val toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar?
            ?: missingView(R.id.toolbar)
        val zoomableImage = view.findViewById<View>(R.id.zoomable_image) as ZoomClass?
            ?: missingView(R.id.zoomable_image)
        // The root must be a ConstraintLayout, or this cast throws.
        val layout = view as ConstraintLayout
        binding = ActivityZoomImageBinding(
            layout,
            toolbar,
            zoomableImage
        )
        setContentView(layout)

        // Callers must put the file path under this extra key; without it onCreate throws.
        val bitmapLocation = intent.getStringExtra("ZoomImageActivity.BitmapLocation")
            ?: throw Exception("No bitmap location, no worky")

        binding.toolbar.setNavigationIcon(R.drawable.ic_back_white)
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        // decodeFile runs on the main thread at full size and returns null for a file it cannot
        // decode.
        binding.zoomableImage.setImageBitmap(BitmapFactory.decodeFile(bitmapLocation))
    }
}
