/*
 * Draws a photo of a slanted page, opens CropAndAdjustActivity on it and drives the crop and
 * adjust screens with touch events, menu choices and slider values. startCrop writes the photo to
 * the cache folder and passes its path in the intent. cropPage moves the four crop corners onto
 * the page, chooses A4, rotates, then moves on to AdjustFragment and returns the activity's
 * cropped bitmap. The tests measure the bitmaps by luma: the crop's shape and edges, each filter's
 * output, and the saved file after changes to brightness and contrast. The activity saves its
 * result back to the same photo path.
 */
package si.evlarix.faxapp.ui.main.crop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.Spinner
import app.adjust.AdjustFragment
import com.topapp.faxapp.R
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs
import kotlin.math.sqrt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import si.evlarix.faxapp.idleUntil

/**
 * The qualifiers fix a 360 x 640 dp screen at mdpi, where one dp is one pixel, so the crop view's
 * layout and the pixel touch positions are the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class CropAndAdjustTest {
    // The photo: a dark desk with a light page seen at a slant (corners clockwise from the
    // top-left), grey text lines on it and a black mark at the page's top-left.
    private val page = floatArrayOf(50f, 40f, 260f, 55f, 270f, 340f, 40f, 330f)
    /**
     * The same file is read back after saving, and cancel's test compares its bytes before and
     * after.
     */
    private val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")

    private fun startCrop(): CropAndAdjustActivity {
        val bitmap = Bitmap.createBitmap(300, 380, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Desk, paper and text colours have lumas of 55, 234 and 31 by luma(), which the
        // thresholds below rely on.
        canvas.drawColor(Color.rgb(60, 55, 50))
        val paint = Paint().apply { color = Color.rgb(235, 235, 230) }
        canvas.drawPath(Path().apply {
            moveTo(page[0], page[1]); lineTo(page[2], page[3]); lineTo(page[4], page[5]); lineTo(page[6], page[7]); close()
        }, paint)
        paint.color = Color.rgb(30, 30, 40)
        // Seven lines at y = 120, 150, …, 300, each 8 pixels tall and running from x 80 to 230.
        for (y in 120..300 step 30) canvas.drawRect(80f, y.toFloat(), 230f, y + 8f, paint)
        paint.color = Color.BLACK
        // The 30 x 30 mark lies inside the page near its top-left corner (50, 40), so its position
        // after the turn shows which way the page was rotated.
        canvas.drawRect(65f, 60f, 95f, 90f, paint)
        // PNG is lossless, so the colours are read back exactly as drawn.
        FileOutputStream(photo).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(RuntimeEnvironment.getApplication(), CropAndAdjustActivity::class.java)
            .putExtra("CropAndAdjust.ImageUri", photo.path)
        // Idling after setup lets posted work finish, so the CropFragment and its view are ready.
        return Robolectric.buildActivity(CropAndAdjustActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Going through dispatchTouchEvent makes the view's own touch handling run, as it would
        // for a finger.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        // The screen draws the view, which reports the held corner to the magnifier.
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    }

    /** Drags the crop corners onto the page, picks A4, turns the page a quarter left, goes next. */
    private fun cropPage(activity: CropAndAdjustActivity): Bitmap {
        val fragment = activity.supportFragmentManager.fragments.single() as CropFragment
        val binding = fragment.binding!!
        val cropView = binding.cropView
        val rect = cropView.polygonRect
        for (i in 0 until 4) {
            // Photo pixels are mapped to view coordinates by scaling into the drawn image rect,
            // e.g. corner (260, 55) gives x = left + 260/300 × width and y = top + 55/380 ×
            // height.
            val x = rect.left + page[2 * i] / 300f * rect.width()
            val y = rect.top + page[2 * i + 1] / 380f * rect.height()
            val corners = cropView.cropper.corners
            // Crop corners are stored relative to the rect; whichever one is currently nearest the
            // target, by Manhattan distance, is grabbed, so the match does not depend on the
            // cropper's corner order.
            val nearest = (0 until 4).minByOrNull { abs(rect.left + corners[2 * it] - x) + abs(rect.top + corners[2 * it + 1] - y) }!!
            touch(cropView, MotionEvent.ACTION_DOWN, rect.left + corners[2 * nearest], rect.top + corners[2 * nearest + 1])
            touch(cropView, MotionEvent.ACTION_MOVE, x, y)
            // The magnifier must be visible while a corner is held and invisible once the finger
            // lifts.
            assertEquals(View.VISIBLE, binding.magnifierView.visibility)
            touch(cropView, MotionEvent.ACTION_UP, x, y)
            assertEquals(View.INVISIBLE, binding.magnifierView.visibility)
        }
        val spinner = binding.toolbar.menu.findItem(R.id.spinner_format_selection).actionView as Spinner
        // The spinner is set by A4's index in the format list, and the activity's imageFormat must
        // follow.
        spinner.setSelection(CropAndAdjustActivity.ImageFormat.formats.indexOf(CropAndAdjustActivity.PaperFormat.A4))
        idle()
        assertEquals(CropAndAdjustActivity.PaperFormat.A4, activity.imageFormat)

        binding.rotateBtn.performClick()
        // idleFor advances the clock by two seconds, so delayed work after the rotation has run
        // before shouldAutoCrop is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(fragment.shouldAutoCrop)
        binding.nextBtn.performClick()
        // Waits until AdjustFragment has a view, after which the activity holds the cropped
        // bitmap.
        idleUntil(30_000) { activity.supportFragmentManager.findFragmentByTag("AdjustFragment")?.view != null }
        return activity.croppedBitmap!!
    }

    /**
     * Integer luma with the Rec. 601 weights 0.299, 0.587, 0.114 scaled by 1000, e.g. paper (235,
     * 235, 230) gives (70265 + 137945 + 26220) / 1000 = 234.
     */
    private fun luma(c: Int) = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000

    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also {
        bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    /** Mean luma of a box given in fractions of the bitmap. */
    private fun meanLuma(bitmap: Bitmap, l: Float, t: Float, r: Float, b: Float): Int {
        var sum = 0L
        var n = 0
        // Fractions are turned into pixel ranges by truncation, e.g. on a 290-pixel-wide bitmap l
        // = 0.97 and r = 1 give columns 281 until 290.
        for (y in (t * bitmap.height).toInt() until (b * bitmap.height).toInt())
            for (x in (l * bitmap.width).toInt() until (r * bitmap.width).toInt()) { sum += luma(bitmap.getPixel(x, y)); n++ }
        // Long division by zero throws ArithmeticException if the box covers no whole pixel.
        return (sum / n).toInt()
    }

    @Test
    fun cropStraightensTurnsAndFitsThePaperFormat() {
        val activity = startCrop()
        val cropped = cropPage(activity)

        // The page, about 205 x 285 on the photo, comes out landscape in A4's proportions.
        assertEquals(297f / 210f, cropped.width.toFloat() / cropped.height, 0.02f)
        // The height follows the page's short side on the photo, about 205 pixels.
        assertTrue(cropped.height in 190..215)
        // Nothing of the desk is left along the edges, and the mark of the page's top-left is now
        // at the bottom-left.
        for (box in listOf(floatArrayOf(0f, 0f, 1f, 0.04f), floatArrayOf(0f, 0.96f, 1f, 1f), floatArrayOf(0f, 0f, 0.03f, 1f), floatArrayOf(0.97f, 0f, 1f, 1f))) {
            // Desk pixels at luma 55 would pull a strip's mean below 200, so all four edges must
            // be paper only.
            assertTrue(meanLuma(cropped, box[0], box[1], box[2], box[3]) > 200)
        }
        // After a quarter turn left, the page's top-left corner lies at the bottom-left, so the
        // box over the mark must be dark, while the box below stays light.
        assertTrue(meanLuma(cropped, 0.08f, 0.8f, 0.16f, 0.9f) < 60)
        assertTrue(meanLuma(cropped, 0.85f, 0.1f, 0.95f, 0.25f) > 200)
    }

    @Test
    fun adjustFiltersAndSavesWithBrightnessAndContrast() {
        val activity = startCrop()
        val cropped = cropPage(activity)
        val adjust = activity.supportFragmentManager.findFragmentByTag("AdjustFragment") as AdjustFragment
        val binding = adjust.binding!!

        fun filtered(item: Int): Bitmap {
            val before = (binding.previewImage.drawable as BitmapDrawable).bitmap
            binding.filterNavigation.selectedItemId = item
            // Each filter shows a new bitmap, so the wait compares identity with the one shown
            // before.
            idleUntil(30_000) { (binding.previewImage.drawable as BitmapDrawable).bitmap !== before }
            return (binding.previewImage.drawable as BitmapDrawable).bitmap
        }
        val autoTone = filtered(R.id.auto_tone)
        val bw = filtered(R.id.bw)
        val gray = filtered(R.id.grayscale)
        val all = listOf(cropped, autoTone, bw, gray)
        // The cropped original and the three filters must all differ from each other in pixels.
        for (a in all) for (b in all) if (a !== b) assertFalse(a.sameAs(b))
        // Grayscale means every pixel has equal red, green and blue.
        assertTrue(pixels(gray).all { Color.red(it) == Color.green(it) && Color.green(it) == Color.blue(it) })
        val bwPixels = pixels(bw)
        // Black and white: over 90% of pixels must be near black, below 70, or near white, above
        // 235.
        assertTrue(bwPixels.count { luma(it) < 70 || luma(it) > 235 } > bwPixels.size * 0.9)

        // Original again, then contrast down by half and brightness down: the saved page is darker
        // and flatter than the cropped one.
        filtered(R.id.original)
        // Each slider value applies to the tool selected just before it, so the tool must be
        // chosen first.
        binding.toolNavigation.selectedItemId = R.id.contrast
        binding.slider.value = -0.5f
        binding.toolNavigation.selectedItemId = R.id.brightness
        binding.slider.value = -0.4f
        binding.saveBtn.performClick()
        // Saving writes to the path the activity was given and finishes with RESULT_OK, so the
        // result is read back from photo.
        idleUntil(30_000) { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = BitmapFactory.decodeFile(photo.path)
        assertEquals(cropped.width, saved.width)
        fun stats(bitmap: Bitmap): Pair<Double, Double> {
            val l = pixels(bitmap).map { luma(it).toDouble() }
            val mean = l.average()
            // The second value is the population standard deviation of luma, used as the contrast
            // measure.
            return mean to sqrt(l.sumOf { (it - mean) * (it - mean) } / l.size)
        }
        val (mean, spread) = stats(cropped)
        val (savedMean, savedSpread) = stats(saved)
        // Brightness must lower the mean luma by more than 70, and contrast must cut the spread to
        // under 70% of the cropped page's.
        assertTrue(mean - savedMean > 70)
        assertTrue(savedSpread < spread * 0.7)
    }

    @Test
    fun cancelEndsWithoutResult() {
        val activity = startCrop()
        val toolbar = (activity.supportFragmentManager.fragments.single() as CropFragment).binding!!.toolbar
        val before = photo.readBytes()
        // The cross of the toolbar.
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // Cancel must leave the photo's bytes exactly as they were.
        assertTrue(before.contentEquals(photo.readBytes()))
    }
}
