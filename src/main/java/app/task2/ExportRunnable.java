/*
 * Separates one audio file into tracks and exports a mix of the chosen ones. run may first trim
 * the input to a WAV segment, then takes tracks from the stored results or splits them afresh. It
 * keeps the tracks named in selection and mixes them with trackOptions and speed; a FLAC target is
 * encoded from a temporary WAV. The engine's stage advances after each step, and every path ends
 * in exactly one addOutput call on the session, with null on failure.
 */
package app.task2;

import tasks.TaskResultStore;
import audio.util.AppSdkCore;
import audio.util.AppUtils;

import clock.TimeSource;

import android.os.SystemClock;
import android.text.TextUtils;

import app.download2.FileUtils;
import app.media2.Analytics;
import app.media2.AppInfo;
import app.media3.MediaConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.ResultWithTracks;

public final class ExportRunnable implements Runnable {

    public final SplitSession owner;
    public final String inputPath;
    public final String workPath;
    public final String outputPath;
    public final int taskId;
    public final boolean keepTracks;
    public final ArrayList trackOptions;
    public final ArrayList selection;
    public final float startSeconds;
    public final float endSeconds;
    public final float speed;
    public final float volume;

    public ExportRunnable(SplitSession owner, String input, String work, String output, int taskId, boolean keep, ArrayList trackOptions,
                   ArrayList selection, float start, float end, float speed, float volume) {

        this.owner = owner;
        this.inputPath = input;
        this.workPath = work;
        this.outputPath = output;
        this.taskId = taskId;
        this.keepTracks = keep;
        this.trackOptions = trackOptions;
        this.selection = selection;
        this.startSeconds = start;
        this.endSeconds = end;
        this.speed = speed;
        this.volume = volume;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final SplitSession owner = this.owner;
        final SplitEngine engine = owner.processor;
        final float base = this.startSeconds;
        final float span = this.endSeconds;
        final float total = this.volume;
        float segment;
        // The range counts as the whole file when it starts under 0.1 s and the end value lies
        // within 0.1 s of the value held in volume, which serves as the total length here.
        // Example: start 0.05, end 179.95 and volume 180 give 180.05 > 180, so segment is 0 and
        // nothing is trimmed. A start of 10 would keep segment at 179.95.
        if (base < 0.1f && 0.1f + span > total) {
            segment = 0;
        } else {
            segment = span;
        }

        final String input = this.inputPath;
        String source = this.workPath;
        final int id = this.taskId;
        final float speed = this.speed;

        ResultWithTracks output;

        String segmentFile;
        int stage;
        int segmentMs;

        // Without trimming there are four weighted stages, and the split, at stage 1, carries 17
        // of 20. Trimming adds a leading stage, so the split moves to stage 2 with 16 of 20.
        if (segment == 0) {
            engine.setStageWeights(new int[]{1, 17, 1, 1});
            ((MediaConverter) engine.converter).notifyListeners(null);
            segmentFile = null;
            segmentMs = 0;
            stage = 0;
        } else {
            engine.setStageWeights(new int[]{1, 1, 16, 1, 1});
            segmentMs = (int) (segment * 1000.0f);
            segmentFile = AppInfo.INSTANCE.createTempFilePath(".wav");
            boolean trimmed = ((MediaConverter) engine.converter).trimAudio(source, segmentFile, base, segment);
            ((MediaConverter) engine.converter).notifyListeners(null);
            engine.setStage(1);
            // checkResult yields null when the trim failed; the attempt is logged as failed and a
            // null output ends the run.
            if (engine.checkResult(segmentFile, trimmed) == null) {
                Analytics.logSpleeterAudio(input, id, base, span, speed, total, false);
                owner.addOutput(null);
                return;
            }
            source = segmentFile;
            stage = 1;
        }
        engine.setStage(stage + 1);

        ArrayList<File> segments;
        if (segment == 0) {
            // Only the untrimmed case may reuse tracks stored for this id and input. A trimmed
            // segment is always split again, and a null from the store also falls through to
            // splitting.
            segments = TaskResultStore.repository.loadTracks(id, input);
        } else {
            segments = null;
        }

        if (segments == null) {
            segments = engine.splitTracks(id, FileUtils.getFileNameWithoutExtension(input), source);
        }

        // A null or empty track list, or a cancelled engine, counts as failure.
        if (segments != null && !segments.isEmpty() && !engine.isCancelled()) {
            output = new ResultWithTracks();
            if (this.keepTracks) {
                int duration = segmentMs;
                if (segmentMs == 0) {
                    // Falls back to the total length in milliseconds, e.g. 180 s gives 180000.
                    duration = (int) (total * 1000.0f);
                }
                output.tracks = TaskResultStore.repository.createTask(input, segments, duration, id);
            }
            ArrayList<String> paths = new ArrayList<>(segments.size());
            ArrayList options = this.trackOptions;
            ArrayList keep = this.selection;
            // Equal sizes mean every track is used whatever selection holds. Otherwise each track
            // index is mapped to its code from getTrackCodes and kept only when selection contains
            // that code, in track order.
            if (keep.size() == segments.size()) {
                for (File file : segments) {
                    paths.add(file.getAbsolutePath());
                }
            } else {
                int[] codes = AppSdkCore.getTrackCodes(id);
                for (int i = 0; i < segments.size(); i++) {
                    int code = codes[i];
                    for (Integer trackCode : (ArrayList<Integer>) keep) {
                        if (code == trackCode.intValue()) {
                            paths.add(segments.get(i).getAbsolutePath());
                            break;
                        }
                    }
                }
            }
            if (segmentFile != null) {
                FileUtils.delete(segmentFile);
            }
            engine.setStage(stage + 2);
            String out = this.outputPath;
            boolean flac = out.toLowerCase(Locale.US).endsWith(".flac");
            // FLAC is mixed into a temporary WAV first and then encoded into the target. The
            // temporary file is deleted whether or not either step succeeds.
            if (flac) {
                engine.setFormats(".wav", ".wav");
                String wav = AppInfo.INSTANCE.createTempFilePath(".wav");
                String mixed = engine.mixTracks(paths, options, wav, 0.0f, 0.0f, speed);
                if (TextUtils.isEmpty(mixed)) {
                    output = null;
                } else {
                    engine.setStage(stage + 3);
                    engine.setFormats(".wav", ".flac");
                    if (!((MediaConverter) engine.converter).extractAudio(wav, out)) {
                        output = null;
                    } else {
                        output.out = out;
                    }
                }
                FileUtils.delete(wav);
            } else {
                ((MediaConverter) engine.converter).notifyListeners(new ProgressForwarder(engine));
                output.out = engine.mixTracks(paths, options, out, 0.0f, 0.0f, speed);
            }
        } else {
            if (segmentFile != null) {
                FileUtils.delete(segmentFile);
            }
            output = null;
        }

        String out;
        if (output == null) {
            out = null;
        } else {
            // Posts the created tracks, which stay null unless keepTracks was set.
            owner.outputsLive.postValue(output.tracks);
            out = output.out;
            if (!TextUtils.isEmpty(out)) {
                TimeSource clock = Analytics.tracker;
                // For non-subscribers, each successful export increments a stored counter. It also
                // records the tracker clock's time and the boot-relative time under fixed keys.
                if (!AppSdkCore.isSubscribed()) {
                    long elapsed = clock.now();
                    long boot = SystemClock.elapsedRealtime();
                    AppUtils.saveInt(AppUtils.getIntPref("k_day_fr_count", 0) + 1, "k_day_fr_count");
                    AppUtils.saveLong("k_last_ft_t", elapsed);
                    AppUtils.saveLong("k_last_fr_ert", boot);
                    AppUtils.saveLong("k_last_sp_t", elapsed);
                    AppUtils.saveLong("k_last_sp_ert", boot);
                }
            }
        }
        // Any non-null path is logged as success and then added to the session outputs by
        // addOutput.
        Analytics.logSpleeterAudio(input, id, base, span, speed, total, out != null);
        owner.addOutput(out);
    }
}
