package start

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.BackendServer

/**
 * The README's start command: starts the stand-in backend on this machine, launches the app the way
 * Android does, from the launcher activity of its manifest, and plays only the device's part
 * (launcher, main looper and clock). Each activity
 * that comes up is written as a screenshot PNG to target/start and its visible texts are printed,
 * until nothing new is started.
 * Run with: mvn -B install -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class AppStart {

    @Test
    fun start() {
        val out = File("target/start").apply { mkdirs() }
        System.setProperty("faxapp.api.url", "http://localhost:${BackendServer.start(0)}/")
        val app: Application = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 0
        while (intent != null && screen < 10) {
            // An intent for another app (the camera, the permission dialog, ...) ends the run.
            val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)
                ?.activityInfo?.takeIf { it.packageName == app.packageName }
                ?.let { android.content.ComponentName(it.packageName, it.name) } ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            screen++
            var next = shadowOf(app).nextStartedActivity
            var waited = 0L
            // The device's clock runs on until the screen starts another or stays quiet for 10 s.
            while (next == null && waited < 10_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
                waited += 250
                next = shadowOf(app).nextStartedActivity
            }
            show(activity, File(out, "%02d-%s.png".format(screen, type.simpleName)))
            intent = next
        }
        BackendServer.stop()
    }

    private fun show(activity: Activity, png: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        collect(root, texts)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { collect(it, texts) }
        println("[start] ${activity.javaClass.name} -> ${png.path}")
        texts.forEach { println("[start]   $it") }
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
