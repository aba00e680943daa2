/*
 * STAND-IN for TensorFlow Lite (org.tensorflow.lite), which cannot run here (no native runtime,
 * no model files). Only the members the app calls. The interpreter computes its outputs from its
 * inputs by a plain rule: each output element repeats the input elements in order (a pass-through
 * resized to the output); it never answers fixed values. The stem separator's model (a placeholder
 * asset whose first line is "separator:" and the names of its outputs) is run by the separator's
 * rule below instead.
 */

package org.tensorflow.lite;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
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
	/** The separator's output names (vocals, accompaniment, drums, bass, piano, other), or null. */
	private String[] stems;

	public Interpreter(ByteBuffer model, Options options) {
		if (model == null) throw new IllegalArgumentException("model is null");
		ByteBuffer head = model.duplicate();
		head.rewind();
		byte[] bytes = new byte[Math.min(head.remaining(), 256)];
		head.get(bytes);
		String first = new String(bytes, StandardCharsets.UTF_8).split("\n")[0];
		if (first.startsWith("separator:")) {
			stems = first.substring(10).trim().split("\\s+");
			input.shape = new int[]{1, 2};
			for (String stem : stems) outputs.add(new Tensor(stem, DataType.FLOAT32, new int[]{1, 2}));
		} else {
			outputs.add(new Tensor("output", DataType.FLOAT32, new int[]{1}));
		}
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
		// The separator's outputs are one stereo frame per input frame.
		if (stems != null) for (Tensor t : outputs) t.shape = new int[]{input.shape[0], 2};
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
		if (stems != null) {
			separate((float[][]) inputs[0], outputMap);
			return;
		}
		float[] values = read(inputs.length > 0 ? inputs[0] : null);
		for (Map.Entry<Integer, Object> e : outputMap.entrySet()) {
			int written = write(e.getValue(), values);
			while (outputs.size() <= e.getKey()) outputs.add(new Tensor("output_" + outputs.size(), DataType.FLOAT32, new int[]{1}));
			outputs.get(e.getKey()).shape = new int[]{Math.max(1, written)};
		}
	}

	/**
	 * The separator's rule, on 44.1 kHz frames {left, right}: vocals are (L+R)/2 and the
	 * accompaniment (L-R)/2, each the same on both channels. The other stems are bands of the
	 * accompaniment: bass below 250 Hz, piano 250-2000 Hz, drums above 4000 Hz, and other the rest
	 * of it. Each output float[frames][2] gets the stem of its index.
	 */
	private void separate(float[][] in, Map<Integer, Object> outputMap) {
		int n = in.length;
		float[] mid = new float[n];
		float[] side = new float[n];
		for (int i = 0; i < n; i++) {
			float l = in[i].length > 0 ? in[i][0] : 0f;
			float r = in[i].length > 1 ? in[i][1] : l;
			mid[i] = (l + r) / 2f;
			side[i] = (l - r) / 2f;
		}
		float[] low = lowPass(side, 250f);
		float[] belowPiano = lowPass(side, 2000f);
		float[] belowDrums = lowPass(side, 4000f);
		float[][] signals = new float[stems.length][];
		float[] rest = side.clone();
		for (int s = 0; s < stems.length; s++) {
			float[] band = null;
			if (stems[s].equals("bass")) band = low;
			else if (stems[s].equals("piano")) band = minus(belowPiano, low);
			else if (stems[s].equals("drums")) band = minus(side, belowDrums);
			if (band != null) rest = minus(rest, band);
			signals[s] = stems[s].equals("vocals") ? mid : band;
		}
		for (int s = 0; s < stems.length; s++) {
			if (signals[s] == null) signals[s] = stems[s].equals("other") ? rest : side;
		}
		for (Map.Entry<Integer, Object> e : outputMap.entrySet()) {
			float[] signal = signals[e.getKey()];
			float[][] out = (float[][]) e.getValue();
			for (int i = 0; i < Math.min(n, out.length); i++) {
				out[i][0] = signal[i];
				out[i][1] = signal[i];
			}
		}
	}

	/** A one-pole low-pass at the cut-off (Hz), 44.1 kHz. */
	private static float[] lowPass(float[] x, float cutoff) {
		float a = (float) (1 - Math.exp(-2 * Math.PI * cutoff / 44100));
		float[] y = new float[x.length];
		float last = 0f;
		for (int i = 0; i < x.length; i++) {
			last += a * (x[i] - last);
			y[i] = last;
		}
		return y;
	}

	private static float[] minus(float[] a, float[] b) {
		float[] d = new float[a.length];
		for (int i = 0; i < a.length; i++) d[i] = a[i] - b[i];
		return d;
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
