/*
 * STAND-IN for TensorFlow Lite (org.tensorflow.lite), which cannot run here (no native runtime,
 * no model files). Only the members the app calls. The interpreter computes its outputs from its
 * inputs by a plain rule: each output element repeats the input elements in order (a pass-through
 * resized to the output); it never answers fixed values.
 */

package org.tensorflow.lite;

/** The delegate interface under its shrunk name, as app.tflite.NnApiDelegateHolder implements it. */
public interface c_2 extends Delegate {
}
