/*
 * STAND-IN for TensorFlow Lite (org.tensorflow.lite), which cannot run here (no native runtime,
 * no model files). Only the members the app calls. The interpreter computes its outputs from its
 * inputs by a plain rule: each output element repeats the input elements in order (a pass-through
 * resized to the output); it never answers fixed values.
 */

package org.tensorflow.lite;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One float input and float outputs. Shapes: the input is [1] until resizeInput; outputs take the
 * size of the buffers handed to run. Outputs repeat the input values in order.
 */
public final class Interpreter implements AutoCloseable {
	private final Tensor input = new Tensor("input", DataType.FLOAT32, new int[]{1});
	private final List<Tensor> outputs = new ArrayList<Tensor>();
	private boolean closed;

	public Interpreter(ByteBuffer model, Options options) {
		if (model == null) throw new IllegalArgumentException("model is null");
		outputs.add(new Tensor("output", DataType.FLOAT32, new int[]{1}));
	}

	public Interpreter(ByteBuffer model) {
		this(model, null);
	}

	public Interpreter(File model, Options options) {
		if (model == null || !model.exists()) throw new IllegalArgumentException("model file missing: " + model);
		outputs.add(new Tensor("output", DataType.FLOAT32, new int[]{1}));
	}

	public void resizeInput(int index, int[] dims) {
		input.shape = dims.clone();
	}

	public void allocateTensors() {
	}

	public int getInputTensorCount() {
		return 1;
	}

	public int getOutputTensorCount() {
		return outputs.size();
	}

	public Tensor getInputTensor(int index) {
		return input;
	}

	public Tensor getOutputTensor(int index) {
		return outputs.get(index);
	}

	public void run(Object in, Object out) {
		runForMultipleInputsOutputs(new Object[]{in}, java.util.Collections.<Integer, Object>singletonMap(0, out));
	}

	public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputMap) {
		if (closed) throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
		float[] values = read(inputs.length > 0 ? inputs[0] : null);
		for (Map.Entry<Integer, Object> e : outputMap.entrySet()) {
			int written = write(e.getValue(), values);
			while (outputs.size() <= e.getKey()) outputs.add(new Tensor("output_" + outputs.size(), DataType.FLOAT32, new int[]{1}));
			outputs.get(e.getKey()).shape = new int[]{Math.max(1, written)};
		}
	}

	private static float[] read(Object in) {
		if (in instanceof float[]) return (float[]) in;
		if (in instanceof ByteBuffer) {
			ByteBuffer b = ((ByteBuffer) in).duplicate().order(ByteOrder.nativeOrder());
			b.rewind();
			FloatBuffer f = b.asFloatBuffer();
			float[] v = new float[f.remaining()];
			f.get(v);
			return v;
		}
		if (in instanceof FloatBuffer) {
			FloatBuffer f = ((FloatBuffer) in).duplicate();
			f.rewind();
			float[] v = new float[f.remaining()];
			f.get(v);
			return v;
		}
		if (in instanceof Object[] && ((Object[]) in).length > 0) return read(((Object[]) in)[0]);
		return new float[0];
	}

	private static int write(Object out, float[] values) {
		if (out instanceof float[]) {
			float[] o = (float[]) out;
			for (int i = 0; i < o.length; i++) o[i] = values.length == 0 ? 0f : values[i % values.length];
			return o.length;
		}
		if (out instanceof ByteBuffer) {
			ByteBuffer b = ((ByteBuffer) out).order(ByteOrder.nativeOrder());
			b.rewind();
			int n = b.remaining() / 4;
			for (int i = 0; i < n; i++) b.putFloat(values.length == 0 ? 0f : values[i % values.length]);
			b.rewind();
			return n;
		}
		if (out instanceof FloatBuffer) {
			FloatBuffer f = (FloatBuffer) out;
			f.rewind();
			int n = f.remaining();
			for (int i = 0; i < n; i++) f.put(values.length == 0 ? 0f : values[i % values.length]);
			f.rewind();
			return n;
		}
		if (out instanceof Object[]) {
			int n = 0;
			for (Object o : (Object[]) out) n += write(o, values);
			return n;
		}
		return 0;
	}

	@Override
	public void close() {
		closed = true;
	}

	public static class Options {
		int numThreads = -1;
		final List<Delegate> delegates = new ArrayList<Delegate>();

		public Options setNumThreads(int numThreads) {
			this.numThreads = numThreads;
			return this;
		}

		public Options addDelegate(Delegate delegate) {
			delegates.add(delegate);
			return this;
		}

		public Options setUseNNAPI(boolean use) {
			return this;
		}
	}
}
