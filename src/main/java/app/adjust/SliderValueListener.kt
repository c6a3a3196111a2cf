package app.adjust

import com.google.android.material.slider.Slider.OnChangeListener as ValueChangeListener

import com.google.android.material.slider.Slider

internal class SliderValueListener(private val fragment: AdjustFragment) : ValueChangeListener {
        override fun onValueChange(sliderView: Slider, value: Float, fromUser: Boolean) {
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
