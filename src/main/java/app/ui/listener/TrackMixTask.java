/*
 * Exports the track editor's clips on a background thread. doInBackground chooses the clip list,
 * creates an FfmpegProcessor, and then takes one of two paths. A single clip is cut and, where
 * needed, faded into args[0]. Several clips are each cut into temp files, then one filter_complex
 * command adjusts every track, delays all but the first, and mixes them into args[0]. Each clip
 * step publishes a progress number that becomes a dialog message. onPostExecute clears the
 * activity's task reference and dismisses the dialog, then either registers the result with
 * TaskHolder or shows a save-failed toast.
 */
package app.ui.listener;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.audio.PcmSegmentExtractor;
import helper.ActivityHelper;
import app.download2.FileUtils;
import app.listeners.CallbackDispatcher;
import app.media2.Analytics;
import app.media2.AppInfo;
import app.media3.MediaConverter;
import app.mix.AudioClip;
import app.task2.FfmpegProcessor;
import app.task2.TaskHolder;
import app.task2.SplitSession;
import text.Strings;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrackEditActivity;

/**
 * 轨道编辑页: 裁剪/混音导出异步任务
 */
public final class TrackMixTask extends AsyncTask {
    /**
     * Set to the clip count plus one and used as the denominator of the progress message, so three
     * clips read (1/4), (2/4), (3/4).
     */
    public int progressTotal;
    /**
     * Starts as the path given to FfmpegProcessor.create unless a .flac clip overrides it. The
     * multi-clip branch then sets it to the first clip's cut path.
     */
    public String outputPath;
    public final TrackEditActivity activity;
    public List items;            // 待剪裁/混音素材列表
    /** The clips and first clip path as the edit screen hands them over; items falls back to them. */
    public List audioClips;
    public String firstPath;
    /**
     * Created in doInBackground, and processItem dereferences it, so processItem may only run
     * after the encoder exists.
     */
    public FfmpegProcessor encoder;
    public TrackMixTask(TrackEditActivity trackEditActivity0) {
        activity = trackEditActivity0;
    }
    /** 按素材的裁剪范围截取单段音频，未裁剪时返回原路径 */
    public final String processItem(AudioClip aclip, String outputOverride) {
        // No cut is needed when endMs is 0 or lies within 500 ms of the clip's full duration; for
        // example, an endMs of 59,700 against 60,000 keeps the original path.
        String path = aclip.path;
        long trimDurationMs = aclip.endMs;
        if (trimDurationMs == 0L || Math.abs(trimDurationMs - aclip.durationMs) < 500L) {
            return path;  // 原素材无裁剪
        }
        // Without an override, the cut goes to a fresh temp file with the source's extension.
        // applyFade returns the written path, or null on failure.
        String tempPath = outputOverride;
        if (tempPath == null) {
            String ext = FileUtils.getExtension(path);
            tempPath = AppInfo.instance.createTempFilePath(ext);
        }
        return encoder.applyFade(path, tempPath, ((float) aclip.startMs) / 1000f, ((float) aclip.endMs) / 1000f);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String[] args = (String[]) params;
        // The edit screen may fill only audioClips, so those clips are used when items was never
        // set.
        if (items == null) items = audioClips;
        progressTotal = items.size() + 1;
        String fileOutput = outputPath;
        // Every .flac clip overwrites fileOutput, so the last .flac in the list wins.
        for (AudioClip a : (List<AudioClip>) items) {
            String clipPath = a.path;
            if (".flac".equals(FileUtils.getExtension(clipPath))) {
                fileOutput = clipPath;
            }
        }
        encoder = FfmpegProcessor.create(fileOutput, args[0]);
        encoder.listener = new CallbackDispatcher(this, 23);
        // This static flag is shared by every processor and is cleared before any work starts.
        FfmpegProcessor.enabled = false;
        // 多段: 先逐段裁剪，再混音
        if (items.size() != 1) {
            for (int i = 0; i < items.size(); i++) {
                // Cancellation is checked before each clip; the null returned here is then ignored
                // by onPostExecute because the task is cancelled.
                if (isCancelled()) {
                    return null;
                }
                publishProgress(new Integer[]{i + 1});
                AudioClip clip = (AudioClip) items.get(i);
                String trimmedPath = processItem(clip, null);
                if (trimmedPath == null) {
                    return null;
                }
                // Clips are updated in place, so from here on the list holds the cut temp paths
                // used as mix inputs.
                clip.path = trimmedPath;  // 替换为临时文件路径
            }
            String master = args[0];
            // The first clip leaves the list and becomes ffmpeg input 0 with label [a0], so the
            // loop below covers only the remaining clips.
            AudioClip baseClip = (AudioClip) items.remove(0);
            ArrayList<String> files = new ArrayList<>();
            ArrayList<Float> vols = new ArrayList<>();
            ArrayList<Float> fadeInList = new ArrayList<>();
            ArrayList<Float> fadeOutList = new ArrayList<>();
            ArrayList<Integer> delays = new ArrayList<>();
            for (AudioClip a : (List<AudioClip>) items) {
                files.add(a.path);
                vols.add(a.volume);
                fadeInList.add(a.fadeIn);
                fadeOutList.add(a.fadeOut);
                // Delays are measured from AudioClip.minStart, so a clip starting at minStart +
                // 2,000 gets 2000.
                delays.add(a.delayMs - AudioClip.minStart);
            }
            String masterPath = baseClip.path;
            outputPath = masterPath;
            float masterVol = baseClip.volume;
            float masterFadeIn = baseClip.fadeIn;
            float masterFadeOut = baseClip.fadeOut;
            MediaConverter converter = encoder.converter;
            ArrayList<String> cmd = new ArrayList<>();
            cmd.add("-i");
            cmd.add(masterPath);
            StringBuilder builder = new StringBuilder("[0:a]");
            StringBuilder inputs = new StringBuilder("[a0]");
            builder.append(PcmSegmentExtractor
                    .volumeFilter(masterPath, masterFadeIn, masterFadeOut, masterVol));
            builder.append("[a0];");
            int trackCount = files.size();
            for (int i2 = 0; i2 < trackCount; i2++) {
                String singlePath = (String) files.get(i2);
                // Delays are floored at 1 ms, so a clip at minStart still gets an adelay of 1.
                int delay = Math.max(((Integer) delays.get(i2)).intValue(), 1);
                String filter = PcmSegmentExtractor
                        .volumeFilter(singlePath, (Float) fadeInList.get(i2), (Float) fadeOutList.get(i2), (Float) vols.get(i2));
                cmd.add("-i");
                cmd.add(singlePath);
                String label = "[a" + (i2 + 1) + "]";
                builder.append("[").append(i2 + 1).append(":a]")
                       .append(filter)
                       .append(",adelay=");
                // This produces, for example, [1:a]<filter>,adelay=500|500[a1]; which repeats the
                // delay for each channel in adelay's pipe-separated form.
                Strings.appendAll(builder, delay, "|", delay, label);
                builder.append(";");
                inputs.append(label);
            }
            // amix 合并所有轨道
            builder.append(inputs).append("amix=inputs=").append(trackCount + 1).
                    append(":duration=longest:dropout_transition=7200,volume=").append(trackCount + 1);
            cmd.add("-filter_complex");
            cmd.add(builder.toString());
            // -vn drops any video stream and -y lets ffmpeg overwrite an existing args[0].
            java.util.Collections.addAll(cmd, "-vn", "-y", master);
            // The mixed file is written to args[0], and its path is returned on success or null
            // on failure.
            return converter.runCommand(master, cmd) ? master : null;
        } else {
            AudioClip clip = (AudioClip) items.get(0);
            // A trimmed single clip without fades only needs cutting, and the cut is written
            // straight to the destination.
            if (clip.fadeIn == 0.0f && clip.fadeOut == 0.0f) {
                String cut = processItem(clip, args[0]);
                // processItem hands back the clip's own path when no cut was needed, so only a
                // different non-null path means args[0] was written. A null failure is returned as
                // is.
                if (cut == null || !cut.equals(clip.path)) {
                    return cut;
                }
            }
            // Otherwise the clip is cut to a temp file first. Fades and volume are then applied
            // from that file into args[0].
            String trimmedPath = processItem(clip, null);
            return trimmedPath != null && !isCancelled() ? encoder.extractSegment(trimmedPath, args[0], clip.fadeIn, clip.fadeOut, clip.volume) : null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        String resultPath = (String) result;
        // A cancelled task leaves the activity and its dialog untouched.
        if (isCancelled()) {
            return;
        }
        activity.loadTask = null;
        activity.dismissDialog(activity.dialog);
        if (!TextUtils.isEmpty(resultPath)) {
            SplitSession holder = TaskHolder.INSTANCE;
            // The result is passed as both arguments of start before it is queued as an output.
            holder.start(1, resultPath, resultPath);  // 设置当前任务信息
            holder.addOutput(resultPath);  // 添加到任务队列
            ActivityHelper.refreshAfterSave(activity);
            Analytics.instance.fetchRemoteConfig();
            return;
        }
        TimeFormat.showToast(activity.getApplicationContext(), R.string.save_failed);
    }

    @Override
    public final void onProgressUpdate(Object[] progress) {
        Integer[] values = (Integer[]) progress;
        // The message reads the cut_process text followed by the step, such as (2/4), and the
        // secondary message view is emptied.
        if (progressTotal > 1) {
            // 更新进度消息（如 "处理中(1/3)"）
            StringBuilder builder = new StringBuilder()
                    .append(activity.getString(R.string.cut_process)).append("(")
                    .append(values[0]).append("/");
            String msg = Strings.appendToString(progressTotal, ")", builder);
            activity.dialog.setMessage(msg);
            activity.messageView.setText("");
        }
    }
}
