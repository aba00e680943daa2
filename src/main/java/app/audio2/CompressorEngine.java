/*
 * Keeps compressor settings and a list of channel names, and derives from them a threshold, a
 * lookahead length and per-name include/exclude flags, with per-name buffers and levels sized to
 * match. setSettings and setNames return false and change nothing when the new value equals the
 * current one. Otherwise they rebuild the derived state, recompute the matches and zero the
 * levels. These synchronized methods take the engine's lock before the settings object's lock.
 * updateFromSettings, updateMatches and reset are unsynchronized and are reached from the
 * constructor or from those methods.
 */
package app.audio2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class CompressorEngine {
    public final int sampleRate;
    public final int channelCount;
    public final int outputChannels;

    public CompressorSettings settings = new CompressorSettings();
    public final ArrayList<String> names = new ArrayList<>();
    public boolean[] primaryMatches = new boolean[0];
    public boolean[] secondaryMatches = new boolean[0];

    public float thresholdDb = -24.0f;

    public int lookaheadSamples = 0;
    public boolean dirty = false;

    public short[][] bufferA = new short[0][];
    public short[][] bufferB = new short[0][];
    public int[] levelA = new int[0];
    public int[] levelB = new int[0];

    public CompressorEngine(int sampleRate, int channelCount, int outputChannels) {
        // result is not kept
        Math.pow(10.0, thresholdDb / 20.0);
        // Sample rate and input channel count are floored at 1, but outputChannels is kept as
        // given, even when it is zero or negative.
        this.sampleRate = Math.max(1, sampleRate);
        this.channelCount = Math.max(1, channelCount);
        this.outputChannels = outputChannels;
        updateFromSettings();
    }

    public final synchronized void clear() {
        reset();
    }

    public final void reset() {
        dirty = false;
        if (levelA.length > 0)
            Arrays.fill(levelA, 0);
        if (levelB.length > 0)
            Arrays.fill(levelB, 0);
    }

    /**
     * The copy is made under value's own lock and goes through the clamping constructor, and null
     * means default settings. Because the comparison uses the clamped copy, a threshold of +6 dB
     * counts as equal to a current 0 dB, so the method returns false without a reset.
     */
    public final synchronized boolean setSettings(CompressorSettings value) {
        CompressorSettings next;
        if (value == null) {
            next = new CompressorSettings();
        } else {
            synchronized (value) {
                next = new CompressorSettings(value);
            }
        }
        if (settings.sameAs(next)) {
            return false;
        }
        settings = next;
        updateFromSettings();
        updateMatches();
        reset();
        return true;
    }

    /**
     * list must be non-null. It counts as equal when it has the same size and equal elements in
     * order, with null matching only null, and then nothing is rebuilt.
     */
    public final synchronized boolean setNames(ArrayList<String> list) {
        boolean same = names.isEmpty() ? list.isEmpty() : names.size() == list.size();
        if (same && !list.isEmpty()) {
            for (int i = 0; i < names.size() && same; i++) {
                String a = names.get(i);
                String b = list.get(i);
                same = a == null ? b == null : a.equals(b);
            }
        }
        if (same) {
            return false;
        }
        names.clear();
        names.addAll(list);
        updateMatches();
        reset();
        return true;
    }

    public final void updateFromSettings() {
        float threshold;
        synchronized (settings) {
            threshold = settings.thresholdDb;
        }
        thresholdDb = threshold;

        // the derived values below are computed but not kept
        float ratio;
        synchronized (settings) {
            ratio = settings.ratio;
        }
        Math.max(1.0f, ratio);
        float kneeDb;
        synchronized (settings) {
            kneeDb = settings.kneeDb;
        }
        float kneeStartDb = thresholdDb - 0.5f * Math.max(0.0f, kneeDb);
        Math.pow(10.0, kneeStartDb / 20.0);

        float holdMs;
        synchronized (settings) {
            holdMs = settings.holdMs;
        }
        Math.max(0, Math.round((holdMs / 1000.0f) * sampleRate));

        // Lookahead is rounded to whole samples and kept only for two input and two output
        // channels, then multiplied by channelCount * outputChannels: 5 ms at 48000 Hz gives 240,
        // and 240 times 4 is 960.
        lookaheadSamples = Math.max(0, Math.round((settings.getLookaheadMs() / 1000.0f) * sampleRate));
        if (channelCount != 2 || outputChannels != 2)
            lookaheadSamples = 0;
        lookaheadSamples *= channelCount * outputChannels;

        updateCoefficients();
    }

    public final void updateMatches() {
        if (names.isEmpty()) {
            primaryMatches = new boolean[0];
            secondaryMatches = new boolean[0];
            ensureCapacity(0);
            return;
        }

        primaryMatches = new boolean[names.size()];
        secondaryMatches = new boolean[names.size()];
        ensureCapacity(names.size());

        // Maps each non-empty name to its index. For duplicate names the later index overwrites
        // the earlier one, so only that slot can be flagged.
        Map<String, Integer> map = new HashMap<>(names.size());
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            if (name != null && !name.isEmpty()) {
                map.put(name, i);
            }
        }

        ArrayList<String> includes;
        // The name sets are copied while the settings lock is held, and the copies are then read
        // without the lock.
        synchronized (settings) {
            includes = new ArrayList<>(settings.includedNames);
        }
        for (String name : includes) {
            Integer index = map.get(name);
            if (index != null) {
                primaryMatches[index] = true;
            }
        }

        ArrayList<String> excludes;
        synchronized (settings) {
            excludes = new ArrayList<>(settings.excludedNames);
        }
        for (String name : excludes) {
            Integer index = map.get(name);
            // A name in both sets stays primary only, because inclusion is applied first and
            // exclusion skips any index that is already included.
            if (index != null && !primaryMatches[index]) {
                secondaryMatches[index] = true;
            }
        }
    }

    /**
     * Grows the four arrays together and never shrinks them, so checking bufferA alone covers all
     * four. New slots hold null buffers and zero levels.
     */
    public final void ensureCapacity(int count) {
        if (bufferA.length >= count) {
            return;
        }
        bufferA = Arrays.copyOf(bufferA, count);
        bufferB = Arrays.copyOf(bufferB, count);
        levelA = Arrays.copyOf(levelA, count);
        levelB = Arrays.copyOf(levelB, count);
    }

    public final void updateCoefficients() {
        float attackMs;
        synchronized (settings) {
            attackMs = settings.attackMs;
        }
        // Times are floored at 1 ms, and sampleRate is at least 1, so the divisor in the exponent
        // stays positive.
        float attackSeconds = Math.max(0.001f, attackMs / 1000.0f);
        float releaseMs;
        synchronized (settings) {
            releaseMs = settings.releaseMs;
        }
        float releaseSeconds = Math.max(0.001f, releaseMs / 1000.0f);
        // results are not kept
        Math.exp(-1.0 / (attackSeconds * sampleRate));
        Math.exp(-1.0 / (releaseSeconds * sampleRate));
    }

    public final synchronized void process(int size, int offsetFrames, int[] bytes, int[] offsets, byte[][] buffers) {
        // only waits for the settings lock
        synchronized (settings) {
        }
    }
}
