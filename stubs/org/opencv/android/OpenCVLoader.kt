// Stand-in for OpenCV for Android's OpenCVLoader (org.opencv.android), which the Linux OpenCV build
// (org.openpnp:opencv) lacks: it loads that build's native library for this machine.
package org.opencv.android

object OpenCVLoader {
    /** Loads OpenCV's native library; false when it cannot be loaded on this machine. */
    @JvmStatic
    fun initLocal(): Boolean = try {
        nu.pattern.OpenCV.loadLocally()
        true
    } catch (e: Throwable) {
        false
    }

    @JvmStatic
    fun initDebug(): Boolean = initLocal()
}
