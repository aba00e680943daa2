package app.tensors

import app.pitch.NoteType

/** The Basic Pitch head held by a TFLite output tensor (same rules as app.ml.classifyOutput). */
fun noteTypeFor(index: Int, name: String, shape: IntArray, dataSize: Int): NoteType =
    app.ml.classifyOutput(index, name, shape, dataSize)
