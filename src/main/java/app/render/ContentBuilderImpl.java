package app.render;

import android.util.Log;

import app.chord.view.WaveformLoader;
import app.wave.PeakBuffer;
import util.TimeFormat;

import java.util.function.Consumer;

/**
 * Receives the peaks a WaveGenerator built for one audio file and hands them to the waveform
 * loader, which shows them and (for first == 1) saves them to dataFilePath. A null buffer means
 * the decoding failed; nothing is delivered then.
 */
public final class ContentBuilderImpl implements Consumer<PeakBuffer> {
    public final WaveformLoader loader;
    public final String path;
    public final int first;
    public final int second;
    public final String dataFilePath;

    public ContentBuilderImpl(WaveformLoader loader, String path, int first, int second, String dataFilePath) {
        this.loader = loader;
        this.path = path;
        this.first = first;
        this.second = second;
        this.dataFilePath = dataFilePath;
    }

    @Override
    public void accept(PeakBuffer buffer) {
        if (buffer == null) {
            Log.w("WaveformLoader", "no waveform for " + path);
            return;
        }
        if (buffer.duration <= 0) {
            buffer.duration = (int) Math.min(Integer.MAX_VALUE, TimeFormat.getDuration(path));
        }
        loader.deliver(first, path, path, dataFilePath, 0, buffer);
    }
}
