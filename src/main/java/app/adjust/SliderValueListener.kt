/*
 * Writes slider values into the fragment's contrast or brightness, depending on the active tool.
 * It refreshes the preview in every case, including programmatic changes and other tools.
 */
package app.adjust

import com.google.android.material.slider.Slider

internal class SliderValueListener(private val fragment: AdjustFragment) : Slider.OnChangeListener {
        override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
            val tool = fragment.currentTool
            if (tool == AdjustFragment.AdjustTool.CONTRAST) {
                fragment.contrast = value
            }
            if (tool == AdjustFragment.AdjustTool.BRIGHTNESS) {
                fragment.brightness = value
            }
            fragment.updatePreview()
        }
    }
