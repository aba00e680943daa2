package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke.pitch

/** Holds the choice of inference engine for the CREPE pitch model (see app.pitch.CrepeFramePitchDetector). */
class CrepePitchDetector private constructor() {
    enum class Engine { TFLITE, ONNX }
}
