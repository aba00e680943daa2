/*
 * Trims audio clips on an AsyncTask and hands the results to the split screen. queue must be set
 * before execution, since doInBackground reads its size, and flacPath gives the default source.
 * doInBackground builds an FfmpegProcessor, trims each clip through splitItem into outputs, and
 * for a single clip may also apply fades and volume into args[0]. onPostExecute closes the
 * progress dialog and then either reports failure or passes outputs on and opens the result page.
 */
package app.ui.listener;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.download2.FileUtils;
import app.listeners.CallbackDispatcher;
import app.media2.AppInfo;
import app.media2.Analytics;
import app.mix.AudioClip;
import app.task2.FfmpegProcessor;
import app.task2.TaskHolder;
import util.TimeFormat;
import helper.ActivityHelper;
import text.Strings;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplitActivity;

public final class SplitTask extends AsyncTask {
    public final SplitActivity activity;

    public int total;
    public List queue;
    public FfmpegProcessor separator;
    public String flacPath;
    public ArrayList outputs;

    public SplitTask(final SplitActivity activity) {
        this.activity = activity;
    }

    public final String splitItem(final AudioClip audioClip) {
        final String a = audioClip.path;
        final long endMs = audioClip.endMs;
        // Clips with no end (0), or an end within 500 ms of the full duration, are returned
        // unchanged; e.g. end 59700 of 60000 keeps the file, while end 30000 is cut into a new
        // unique export path.
        if (endMs != 0L && Math.abs(endMs - audioClip.durationMs) >= 500L) {
            AppInfo.INSTANCE.getClass();
            final String output = AppInfo.uniqueExportPath(a);
            final int startMs = audioClip.startMs;
            // Milliseconds become seconds for the processor, e.g. startMs 1500 becomes 1.5.
            return this.separator.applyFade(a, output, startMs / 1000.0f, endMs / 1000.0f);
        }
        return a;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        final String[] args = java.util.Arrays.copyOf(array, array.length, String[].class);
        this.outputs = new ArrayList();
        this.total = this.queue.size();
        String sourcePath = this.flacPath;
        for (final AudioClip clip : (List<AudioClip>) this.queue) {
            final String clipPath = clip.path;
            // The last queued clip with a .flac extension overrides flacPath as the processor's
            // source and destination.
            if (".flac".equals(FileUtils.getExtension(clipPath))) {
                sourcePath = clipPath;
            }
        }
        final FfmpegProcessor separator = this.separator = FfmpegProcessor.create(sourcePath, sourcePath);
        final CallbackDispatcher listener = new CallbackDispatcher(this, 22);
        // The static enabled flag is cleared for this run; cancelling through SplitDialogListener
        // sets it back to true.
        FfmpegProcessor.enabled = false;
        separator.listener = listener;
        // A single clip may also be cut to its segment into args[0]. A segment from 0 to 0 keeps
        // the whole file.
        if (this.queue.size() == 1) {
            final AudioClip audioClip = (AudioClip) this.queue.get(0);
            final String splitItem = this.splitItem(audioClip);
            if (splitItem == null || this.isCancelled()) {
                return null;
            }
            this.outputs.add(splitItem);
            // With no fade in or out the trimmed path is the result and args[0] is not used.
            if (audioClip.fadeIn == 0.0f && audioClip.fadeOut == 0.0f) {
                return splitItem;
            }
            final String extracted = separator.extractSegment(splitItem,
                    args[0], audioClip.fadeIn, audioClip.fadeOut, audioClip.volume);
            if (this.isCancelled()) {
                return null;
            }
            // A failed extraction empties outputs so onPostExecute reports failure; on success the
            // trimmed path in slot 0 is replaced by the extracted one.
            if (extracted == null) {
                this.outputs.clear();
                return null;
            }
            this.outputs.set(0, extracted);
            return extracted;
        }
        else {
            for (int i = 0; i < this.queue.size(); ++i) {
                if (this.isCancelled()) {
                    return null;
                }
                // Progress is published as a 1-based clip number before each clip is processed.
                this.publishProgress((Object[]) new Integer[] { i + 1 });
                final String splitItem2 = this.splitItem((AudioClip) this.queue.get(i));
                if (splitItem2 == null) {
                    return null;
                }
                this.outputs.add(splitItem2);
            }
            // The multi-clip result is a fixed marker; onPostExecute goes by outputs, not by the
            // return value.
            return "ok";
        }
    }

    @Override
    public final void onPostExecute(final Object o) {
        final String result = (String) o;
        if (this.isCancelled()) {
            return;
        }
        final SplitActivity splitActivity = this.activity;
        splitActivity.splitTask = null;
        splitActivity.dismissDialog(splitActivity.progressDialog);
        final List list = this.outputs;
        // Null or empty outputs count as failure; stopService receives the success flag in both
        // cases.
        final boolean b = list != null && !list.isEmpty();
        TaskHolder.instance.stopService(b);
        if (!b) {
            TimeFormat.showToast(splitActivity.getApplicationContext(), R.string.extract_failure);
            return;
        }
        // The first output is passed as both path arguments to start before the whole list goes to
        // finish.
        final String s = (String) list.get(0);
        TaskHolder.instance.start(1, s, s);
        TaskHolder.instance.finish(this.outputs);
        ActivityHelper.openResultPage(splitActivity);
        Analytics.tracker.fetchRemoteConfig();
    }

    @Override
    public final void onProgressUpdate(final Object[] array) {
        final Integer[] progressUpdateListener = (Integer[]) array;
        // The counter text, made of the progress label, the current clip number and the total, is
        // shown only for runs of more than one clip.
        if (this.total > 1) {
            final SplitActivity splitActivity = this.activity;
            splitActivity.progressDialog
                    .setText((Strings.concat(this.total, ")", new StringBuilder().append(splitActivity.getString(R.string.extract_progress)).append("(")
                            .append(progressUpdateListener[0]).append("/"))));
            this.activity.progressText.setText("");
        }
    }
}
