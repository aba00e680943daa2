package app.dialogs

// The metronome sheet's listeners under the names its builder uses.
typealias TempoClickListener = TransportClickListener
typealias TempoStepAction = TransportAction
typealias TempoSliderTouchListener = SliderTouchAdapter
typealias LabelSliderChangeListener = SliderChangeListener
typealias RepeatTouchListener = LongPressTouchListener
