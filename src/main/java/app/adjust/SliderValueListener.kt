package app.adjust

import app.slider.ValueChangeListener

import com.google.android.material.slider.Slider

internal class SliderValueListener(private val fragment: AdjustFragment) : ValueChangeListener {
        override fun onValueChange(sliderView: Any, value: Float) {
            val slider = sliderView as Slider
            val tool = fragment.currentTool
            if (tool == AdjustFragment.AdjustTool.CONTRAST) {
                fragment.contrast = value
            }
            if (tool == AdjustFragment.AdjustTool.BRIGHTNESS) {
                fragment.brightness = value
            }
            // Every slider move refreshes the preview, even under the filters tool, where no value
            // changes.
            fragment.updatePreview()
        }
    }
