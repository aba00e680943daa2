/*
 * Writes a volume-adjusted copy of each source to a fresh export path, one file per iteration
 * while advance allows. It then finishes the session with the copies that succeeded.
 */
package app.task2;

import java.util.ArrayList;

import app.media2.AppInfo;
import app.media3.MediaConverter;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

public final class VolumeRunnable implements Runnable {

    public final SplitSession owner;
    public final ArrayList sources;
    public final float gain;

    public VolumeRunnable(SplitSession owner, ArrayList sources, float gain) {

        this.owner = owner;
        this.sources = sources;
        this.gain = gain;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final SplitSession owner = this.owner;
        ArrayList arrayList = owner.outputs;
        for (int i = 0; i < this.sources.size() && owner.advance(i); i++) {
            String path = ((SourceItem) this.sources.get(i)).getPath();
            float gain = this.gain;
            String adjusted;
            // Gains up to 1.0 go through adjustVolume, with 1.0 and two zeros as the remaining
            // values. Larger gains use a decibel volume filter instead.
            if (gain <= 1.0f) {
                final SplitEngine engine = owner.processor;
                String uniqueExportPath = AppInfo.uniqueExportPath(path);
                engine.prepare();
                final boolean ok = ((MediaConverter) engine.converter).adjustVolume(path, uniqueExportPath, gain, 1.0f, 0.0f, 0.0f);
                adjusted = engine.checkResult(uniqueExportPath, ok);
            } else {
                final SplitEngine engine2 = owner.processor;
                String uniqueExportPath = AppInfo.uniqueExportPath(path);
                engine2.prepare();
                final MediaConverter converter = (MediaConverter) engine2.converter;
                final ArrayList args = new ArrayList();
                args.add("-i");
                args.add(path);
                args.add("-filter");
                // A gain of 3.0 gives volume=3.0dB; -vn drops any video stream, and -y lets FFmpeg
                // overwrite an existing output.
                args.add("volume=" + gain + "dB");
                args.add("-vn");
                args.add("-y");
                args.add(uniqueExportPath);
                adjusted = engine2.checkResult(uniqueExportPath, converter.runCommand(uniqueExportPath, args));
            }
            // checkResult gives null for a failed job, which is then left out.
            if (adjusted != null) {
                arrayList.add(adjusted);
            }
            // Storage under 100 MiB stops the batch after the current file.
            if (SplitSession.hasLowStorage()) {
                break;
            }
        }
        owner.finish(arrayList);
    }
}
