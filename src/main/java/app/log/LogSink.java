package app.log;

import android.content.Context;

import app.listeners.BillingClientWrapper;
import app.spectrum.SpectrumFrame;

import org.tensorflow.lite.Interpreter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The on-device stem separator: it runs the separation model that the config names (the asset
 * "{modelName}.tflite") through TensorFlow Lite, one chunk at a time. The model takes the chunk's
 * frames {left, right} and gives each of its stems as frames {left, right}. Each channel group of
 * the config (indices of model stems) becomes one output frame, the sum of its stems.
 */
public final class LogSink {
    // One frame per channel group, filled by process.
    public final ArrayList<SpectrumFrame> outputs = new ArrayList<>();
    public int[][] channelGroups = new int[][]{{0}, {1}};
    public int stemCount = 2;
    public int maxFrames;
    public int channels;
    public Interpreter interpreter;
    // The model's outputs, one float[maxFrames][2] per stem, sized by prepare.
    private final HashMap<Integer, Object> stems = new HashMap<>();

    public void init(Context context, BillingClientWrapper config) throws IOException {
        int[][] groups = config == null ? null : config.channelGroups;
        if (groups == null || groups.length == 0) {
            groups = new int[][]{{0}, {1}};
        }
        byte[] model;
        try (InputStream in = context.getAssets().open(config.modelName + ".tflite")) {
            model = in.readAllBytes();
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(model.length).order(ByteOrder.nativeOrder());
        buffer.put(model).rewind();
        this.interpreter = new Interpreter(buffer, new Interpreter.Options().setNumThreads(2));
        for (int[] group : groups) {
            if (group == null) {
                throw new IOException("empty channel group");
            }
            for (int index : group) {
                if (index < 0 || index >= interpreter.getOutputTensorCount()) {
                    throw new IOException("bad stem index " + index);
                }
            }
        }
        this.channelGroups = groups;
        this.stemCount = interpreter.getOutputTensorCount();
    }

    public void prepare(int maxFrames, int channels) {
        this.maxFrames = maxFrames;
        this.channels = channels;
        outputs.clear();
        interpreter.resizeInput(0, new int[]{maxFrames, channels});
        interpreter.allocateTensors();
        stems.clear();
        for (int s = 0; s < stemCount; s++) {
            stems.put(s, new float[maxFrames][2]);
        }
    }

    /**
     * Splits one chunk. The input's values[row] holds the samples of one frame (one per channel),
     * with input.channels rows of context before the input.width new frames; the model runs over
     * all rows, and the outputs hold only the new frames, values[i] = {left, right}.
     */
    public void process(SpectrumFrame input) {
        outputs.clear();
        float[][] in = input.values;
        int context = Math.max(0, input.channels);
        int n = in == null ? 0 : Math.max(0, Math.min(input.width, in.length - context));
        if (n > 0) {
            interpreter.runForMultipleInputsOutputs(new Object[]{in}, stems);
        }
        for (int[] group : channelGroups) {
            float[][] out = new float[n][2];
            for (int index : group) {
                float[][] stem = (float[][]) stems.get(index);
                for (int i = 0; i < n; i++) {
                    out[i][0] += stem[context + i][0];
                    out[i][1] += stem[context + i][1];
                }
            }
            SpectrumFrame frame = new SpectrumFrame();
            frame.values = out;
            frame.width = n;
            frame.height = 2;
            frame.channels = 2;
            outputs.add(frame);
        }
    }

    public void release() {
        outputs.clear();
        if (interpreter != null) {
            interpreter.close();
            interpreter = null;
        }
    }
}
