/*
 * STAND-IN for TensorFlow Lite (org.tensorflow.lite), which cannot run here (no native runtime,
 * no model files). Only the members the app calls. The interpreter computes its outputs from its
 * inputs by a plain rule: each output element repeats the input elements in order (a pass-through
 * resized to the output); it never answers fixed values.
 */

package org.tensorflow.lite;

public final class Tensor {
	private final String name;
	private final DataType dataType;
	int[] shape;

	Tensor(String name, DataType dataType, int[] shape) {
		this.name = name;
		this.dataType = dataType;
		this.shape = shape;
	}

	public DataType dataType() {
		return dataType;
	}

	public int[] shape() {
		return shape.clone();
	}

	public String name() {
		return name;
	}

	public int numElements() {
		int n = 1;
		for (int d : shape) n *= d;
		return n;
	}

	public int numBytes() {
		return numElements() * dataType.byteSize();
	}
}
