package app.log;

import android.content.Context;

import app.listeners.BillingClientWrapper;
import app.spectrum.SpectrumFrame;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the on-device stem separation model (TensorFlow Lite, which can't run here): it
 * splits each stereo chunk by a simple rule instead. The model's first stem (vocals) is the
 * centre of the mix, (L+R)/2 on both sides; the residual (L-c, R-c) is shared equally by the
 * other stems, so all stems add up to the input. Each channel group of the config (indices of
 * model stems) becomes one output frame, the sum of its stems.
 */
public final class LogSink {
    // One frame per channel group, filled by process.
    public final ArrayList<SpectrumFrame> outputs = new ArrayList<>();
    public int[][] channelGroups = new int[][]{{0}, {1}};
    public int stemCount = 2;
    public int maxFrames;
    public int channels;

    public void init(Context context, BillingClientWrapper config) throws IOException {
        int[][] groups = config == null ? null : config.channelGroups;
        if (groups == null || groups.length == 0) {
            groups = new int[][]{{0}, {1}};
        }
        int max = 0;
        for (int[] group : groups) {
            if (group == null) {
                throw new IOException("empty channel group");
            }
            for (int index : group) {
                if (index < 0) {
                    throw new IOException("bad stem index " + index);
                }
                max = Math.max(max, index);
            }
        }
        this.channelGroups = groups;
        this.stemCount = Math.max(2, max + 1);
    }

    public void prepare(int maxFrames, int channels) {
        this.maxFrames = maxFrames;
        this.channels = channels;
        outputs.clear();
    }

    /**
     * Splits one chunk. The input's values[row] holds the samples of one frame (one per channel),
     * with input.channels rows of context before the input.width new frames; the outputs hold
     * only the new frames, values[i] = {left, right}.
     */
    public void process(SpectrumFrame input) {
        outputs.clear();
        float[][] in = input.values;
        int context = Math.max(0, input.channels);
        int n = in == null ? 0 : Math.max(0, Math.min(input.width, in.length - context));
        int residualStems = stemCount - 1;
        for (int[] group : channelGroups) {
            boolean hasVocals = false;
            int others = 0;
            for (int index : group) {
                if (index == 0) {
                    hasVocals = true;
                } else {
                    others++;
                }
            }
            float share = residualStems > 0 ? (float) others / residualStems : 0f;
            float[][] out = new float[n][2];
            for (int i = 0; i < n; i++) {
                float[] row = in[context + i];
                float left = row.length > 0 ? row[0] : 0f;
                float right = row.length > 1 ? row[1] : left;
                float centre = (left + right) * 0.5f;
                float l = 0f;
                float r = 0f;
                if (hasVocals) {
                    l += centre;
                    r += centre;
                }
                l += (left - centre) * share;
                r += (right - centre) * share;
                out[i][0] = l;
                out[i][1] = r;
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
    }
}
