/*
 * STAND-IN for TensorFlow Lite (org.tensorflow.lite), which cannot run here (no native runtime,
 * no model files). Only the members the app calls. The interpreter computes its outputs from its
 * inputs by a plain rule: each output element repeats the input elements in order (a pass-through
 * resized to the output); it never answers fixed values.
 */

package org.tensorflow.lite;

public enum DataType {
	FLOAT32,
	INT32,
	UINT8,
	INT64,
	STRING,
	BOOL,
	INT16,
	INT8;

	public int byteSize() {
		switch (this) {
			case UINT8:
			case INT8:
			case BOOL:
				return 1;
			case INT16:
				return 2;
			case INT64:
				return 8;
			case STRING:
				return -1;
			default:
				return 4;
		}
	}
}
