/*
 * Singleton entry to one native method that turns a float audio buffer plus framing, frequency and
 * thread settings into a float array; two volatile flags hold library-load state.
 */
package com.welnedor.chordtranscription;

public final class NativeHybridCqt {
    public static final NativeHybridCqt instance = new NativeHybridCqt();
    public static volatile boolean libraryLoadAttempted;
    public static volatile boolean libraryLoaded;

    public final native float[] nativeExtractCqt(
            float[] audio,
            int sampleRate,
            int numFrames,
            int hopSamples,
            int sineSweepPadSamples,
            int rate,
            float fMin,
            int octaves,
            boolean gammaRequested,
            int threads
    );
}
