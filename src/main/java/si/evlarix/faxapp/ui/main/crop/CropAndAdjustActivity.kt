/*
 * Holds the state shared by the crop and adjust steps: the image path, the chosen paper format,
 * the source bitmap decoded on demand and the cropped result. onCreate loads OpenCV and reads the
 * path, and it adds the first fragment only on a fresh start.
 */
package si.evlarix.faxapp.ui.main.crop

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import app.ui.common.BaseActivity
import com.topapp.faxapp.R
import com.topapp.faxapp.databinding.ActivityCropAndAdjustBinding
import java.io.FileOutputStream
import org.opencv.android.OpenCVLoader

/**
 * Crops ("CropAndAdjust.ImageUri", the path of an image file) with CropFragment, then adjusts it
 * with AdjustFragment. The finished page is written as a JPEG over the same path and the activity
 * ends with RESULT_OK; leaving it any other way ends it without.
 */
class CropAndAdjustActivity : BaseActivity() {
    /** Width divided by height of the cropped page; AUTO snaps to the nearest known ratio. */
    enum class PaperFormat(val nameRes: Int, val ratio: Float) {
        /**
         * A ratio of 0 means AUTO has no fixed shape. The others work out as LETTER 8.5/11 ≈
         * 0.773, LEGAL 8.5/14 ≈ 0.607 and A4 210/297 ≈ 0.707.
         */
        AUTO(R.string.format_auto, 0f),
        LETTER(R.string.format_letter, 8.5f / 11f),
        LEGAL(R.string.format_legal, 8.5f / 14f),
        A4(R.string.format_a4, 210f / 297f),
    }

    /** The formats the format menu offers, in its order. */
    object ImageFormat {
        val formats = PaperFormat.values().toList()
    }

    lateinit var binding: ActivityCropAndAdjustBinding
    lateinit var imageUri: String
    var imageFormat = PaperFormat.AUTO
    var croppedBitmap: Bitmap? = null
    private var sourceBitmap: Bitmap? = null

    fun getSourceBitmap(): Bitmap? {
        // Decodes the file on first use and caches the bitmap. A failed decode returns null, which
        // isn't cached, so the next call tries again.
        if (sourceBitmap == null) sourceBitmap = BitmapFactory.decodeFile(imageUri)
        return sourceBitmap
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OpenCVLoader.initLocal()
        imageUri = intent.getStringExtra("CropAndAdjust.ImageUri").orEmpty()
        binding = ActivityCropAndAdjustBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(binding.container.id, CropFragment()).commit()
        }
    }

    /** Keeps the page as cropped, without adjustments. */
    fun saveAndFinish() {
        // croppedBitmap must already be set by the crop step, or the !! throws before any result
        // is set.
        FileOutputStream(imageUri).use { croppedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        setResult(RESULT_OK)
        finish()
    }
}
