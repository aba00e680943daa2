package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke.pitch

/** Holds the choice of inference engine for the Basic Pitch note model (see app.pitch.NoteDetector). */
class BasicPitchTrackGenerator private constructor() {
    enum class Engine { TFLITE, ONNX }
}
