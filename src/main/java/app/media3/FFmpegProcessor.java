/*
 * Adapts an FFmpeg helper, obtained from FFmpegHelper.singleton with the application context, to
 * VideoProcessor. Commands get "ffmpeg" prepended and run through executeCmd, with this object
 * passed as its progress listener. Progress ratios become integer percentages for the registered
 * ProgressListener. The stage, pre- and post-execute callbacks do nothing, and isAvailable always
 * reports true.
 */
package app.media3;

import android.content.Context;

import com.dorvirix.ffmpeg.FFmpegHelper;

import java.util.ArrayList;
import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;

public final class FFmpegProcessor implements VideoProcessor, FFmpegHelper.OnProgressChangedListener {

    public final FFmpegHelper ffmpeg;
    public ProgressListener progressListener;

    public FFmpegProcessor() {
        Context ctx = App.getContext();
        this.ffmpeg = FFmpegHelper.singleton(ctx.getApplicationContext());
    }

    /**
     * Returns a new list with "ffmpeg" at index 0 and then commandArgs in order, so [-i, a.mp4]
     * becomes [ffmpeg, -i, a.mp4]; commandArgs itself is left unchanged.
     */
    public final List buildCommand(ArrayList commandArgs) {
        ArrayList cmd = new ArrayList(commandArgs.size() + 1);
        cmd.add("ffmpeg");
        cmd.addAll(commandArgs);
        return cmd;
    }

    public final void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public final boolean isAvailable() {
        return true;
    }

    public final void cancel() {
        ffmpeg.cancel();
    }

    public final boolean execute(String[] args) {
        // Succeeds only when executeCmd returns 0.
        return ffmpeg.executeCmd(args, this) == 0;
    }

    public final void onProcessStageStart(String str) {
    }

    public final void onProcessStageEnd() {
    }

    public final void onPreExecute(boolean z) {
    }

    public final void onPostExecute(boolean cancelled, boolean success) {
    }

    public final void onProgressChanged(double d, double d2) {
        // For example, d = 30 and d2 = 120 gives 0.25 * 100 = 25. If d2 is 0, the double division
        // yields Infinity or NaN, and the int cast turns these into Integer.MAX_VALUE or 0.
        int progress = (int) ((d / d2) * 100);
        // The field is read once, so the null check and the call use the same reference.
        ProgressListener progressListener = this.progressListener;
        if (progressListener != null) {
            progressListener.reportProgress(progress);
        }
    }
}
