/*
 * Call initialize before any code that uses OpenCV's native methods.
 */
package startup

import org.opencv.android.OpenCVLoader

/** The app's start-up work: loads OpenCV's native library, on which cropping and filters run. */
object AppStartup {
    fun initialize() {
        OpenCVLoader.initDebug()
    }
}
