package app.dialogs

import com.google.android.material.slider.Slider

class SliderTouchAdapter(val controller: BpmSliderController): Slider.OnSliderTouchListener {
    override fun onStartTrackingTouch(slider: Slider) {}

    /**
     * The change is applied once on release, not on every drag step.
     */
    override fun onStopTrackingTouch(slider: Slider) {
        controller.applyChange()
    }
}
