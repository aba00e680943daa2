/*
 * Exports the trimmed audio of TrimAudioActivity on a background thread, using only the first
 * TimeRange in segments. In SAVE mode that range is kept. It is cut straight into the output when
 * there are no fades and speed is 1.0; otherwise it is cut to a temp file, and extractSegment
 * applies fades and speed into the output. In DELETE mode that range is removed: the parts before
 * and after it are cut into temp files and joined by an ffmpeg concat command. An overlong join is
 * trimmed, and fades and speed are applied into the output. onPostExecute clears the usage list,
 * then either shows a failure toast or hands the result to TaskHolder with a unique export path.
 */
package app.ui.listener;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import helper.ActivityHelper;
import app.download2.FileUtils;
import app.files.FileChecks;
import app.listeners.CallbackDispatcher;
import app.media2.AppInfo;
import app.media3.MediaConverter;
import app.task.SwitchRunnable;
import app.task2.FfmpegProcessor;
import app.task2.TaskHolder;
import app.task2.SplitSession;
import text.Strings;
import media.player.TimeRange;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrimAudioActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TrimTimePicker;

/**
 * TrimAudioActivity: 裁剪导出异步任务
 */
public final class TrimSaveTask extends AsyncTask {

    public int progress; // 总步数（大于 1 时显示分步进度）
    public final TrimAudioActivity activity;
    public final TrimTimePicker.Mode mode;  // 剪裁模式
    public final List segments;         // 裁剪段列表
    /**
     * Created at the start of doInBackground, and every cut, concat and effect step goes through
     * it.
     */
    public FfmpegProcessor encoder;


    public TrimSaveTask(TrimAudioActivity trimAudioActivity0,TrimTimePicker.Mode mode0,List listT){
        activity=trimAudioActivity0;
        mode=mode0;
        segments=listT;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // strArr[0] is read as the source, and strArr[1] receives the final output of each path
        // that completes all steps.
        String[] strArr = java.util.Arrays.copyOf(params, params.length, String[].class);
        // Without a segment nothing runs, and the null result leads to the save-failed toast.
        if (segments == null || segments.isEmpty()) {
            return null;
        }
        // 初始化 FFmpeg 执行器
        encoder = FfmpegProcessor.create(strArr[0], ".aac");
        encoder.listener = new CallbackDispatcher(this, 24);
        FfmpegProcessor.enabled = false;
        // ---- 剪裁模式 (SAVE) ----
        if (mode == TrimTimePicker.Mode.SAVE) {
            // Range bounds become seconds, and the fourth applyFade argument is the length, so
            // 12,000 to 42,500 ms gives 12.0 and 30.5.
            float segStart = ((float) ((TimeRange) segments.get(0)).startMs) / 1000.0f;
            long endMs = ((TimeRange) segments.get(0)).endMs;
            float segEnd = ((float) endMs) / 1000.0f;
            float duration = segEnd - segStart;
            // 无淡入淡出且未做调节时直接裁剪
            if (activity.fadeInSeconds != 0.0f || activity.fadeOutSeconds != 0.0f || activity.speed != 1.0f) {
                // Two steps, so the message shows (1/2) before the cut.
                progress = 2;
                publishProgress(new Integer[]{1});
                // 先裁剪到临时文件，再在临时文件上处理淡入淡出
                String tempPath = AppInfo.instance.createTempFilePath(activity.trackName);
                String b = encoder.applyFade(strArr[0], tempPath, segStart, duration);
                // A failed cut or a cancellation falls through to the null at the end of the
                // method.
                if (b != null && !isCancelled()) {
                    return encoder.extractSegment(tempPath, strArr[1], activity.fadeInSeconds, activity.fadeOutSeconds, activity.speed);
                }
            } else {
                progress = 1;
                return encoder.applyFade(strArr[0], strArr[1], segStart, duration);
            }
        }
        // ---- 删除模式 (DELETE) ----
        else {
            float start = ((float) ((TimeRange) segments.get(0)).startMs) / 1000.0f;
            // Removing 20 to 35 s from a 60 s track keeps 20 s before and 25 s after, giving a new
            // duration of 45 s. A result under 0.3 s is refused with null.
            float removed = ((float) ((TimeRange) segments.get(0)).endMs) / 1000.0f - start;
            float originalDur = activity.totalSeconds;
            float preSeg = start;
            float postSeg = originalDur - start - removed;
            float newDur = preSeg + postSeg;
            if (newDur < 0.3f) {
                return null;
            }
            // Four steps: cut the part before, cut the part after, join, then apply effects.
            progress = 4;
            publishProgress(new Integer[]{1});
            // 前段长于 0.1 秒时提取前段
            String sb = null;
            if (preSeg > 0.1f) {
                sb = AppInfo.instance.createTempFilePath(activity.trackName);
                if (isCancelled() || encoder.applyFade(strArr[0], sb, 0.0f, preSeg) == null) {
                    return null;
                }
            }
            publishProgress(new Integer[]{2});  // 处理中 2/4
            // 后段长于 0.1 秒时提取后段
            String sb2 = null;
            if (postSeg > 0.1f) {
                sb2 = AppInfo.instance.createTempFilePath(activity.trackName);
                // The after-part starts at the range end and runs to the end of the track.
                if (isCancelled() || encoder.applyFade(strArr[0], sb2, start + removed, postSeg) == null) {
                    return null;
                }
            }
            publishProgress(new Integer[]{3});  // 处理中 3/4
            // 前后两段都有时合并，合并结果过长则截断到目标时长
            if (sb == null) {
                // Because the new duration is at least 0.3 s, at least one part is over 0.1 s and
                // was cut. A lone part's temp file is returned as is, without the fade and speed
                // step below.
                return sb2;
            }
            if (sb2 == null) {
                return sb;
            }
            if (!isCancelled()) {
                String sb3 = AppInfo.instance.createTempFilePath(activity.trackName);
                long trimMs = (long) (newDur * 1000.0f);
                String[] parts = {sb, sb2};
                // Both arrays stay zero, so each part's fade-in is 0 s and its fade-out starts at
                // the part's own end.
                float[] fadeIns = new float[2];
                float[] fadeOuts = new float[2];
                MediaConverter converter = encoder.converter;
                ArrayList<String> cmd = new ArrayList<>();
                StringBuilder filter = new StringBuilder();
                StringBuilder labels = new StringBuilder(" ");
                int i = 0;
                // The loop builds one volume filter per part, labelled [a0] and [a1]. After both,
                // the label string " [a0] [a1] " is followed by concat=n=2:v=0:a=1, and the output
                // goes to sb3.
                while (true) {
                    if (i >= 2) {
                        filter.append(labels).append("concat=n=2:v=0:a=1");
                        cmd.add("-filter_complex");
                        cmd.add(filter.toString());
                        java.util.Collections.addAll(cmd, "-vn", "-y", sb3);
                        break;
                    }
                    String part = parts[i];
                    // A missing part or one measured at 0 ms sets cmd to null. That null is passed
                    // to runCommand as is, and no concat filter is written.
                    if (FileChecks.exists(part)) {
                        long partMs = TimeFormat.getDurationMs(part);
                        if (partMs != 0L) {
                            float fadeIn = fadeIns[i];
                            float fadeOut = fadeOuts[i];
                            // The fade-out start is the part length minus the fade-out, floored at
                            // 0, so a 20.0 s part with a zero fade-out starts its fade at 20.0.
                            float fadeOutStart = partMs / 1000.0f - fadeOut;
                            if (fadeOutStart < 0.0f) {
                                fadeOutStart = 0.0f;
                            }
                            cmd.add("-i");
                            cmd.add(part);
                            filter.append("[").append(i).append(":a]volume='if(lt(t,")
                                    .append(fadeIn).append("),min(t/")
                                    .append(fadeIn).append(",1),if(lt(t,")
                                    .append(fadeOutStart).append("),1,max(1-(t-")
                                    .append(fadeOutStart).append(")/")
                                    .append(fadeOut).append(",0)))':eval=frame[a")
                                    .append(i).append("];");
                            labels.append("[a").append(i).append("] ");
                            i++;
                            continue;
                        }
                    }
                    // 任一段无效时不生成合并命令
                    cmd = null;
                    break;
                }
                String mergeResult = converter.runCommand(sb3, cmd) ? sb3 : null;
                String result = null;
                // The join result is used only while the static flag is clear and the encoder is
                // not finished; otherwise result stays null.
                if (!FfmpegProcessor.enabled && !encoder.finished) {
                    if (mergeResult != null && trimMs >= 1) {
                        long mergedMs = TimeFormat.getDurationMs(mergeResult);
                        // Trimming happens only when the join overshoots the target by more than 1
                        // s. A target of 45,000 ms with 46,200 merged is trimmed, but 45,800 is
                        // not.
                        boolean needTrim = mergedMs - trimMs > 1000;
                        if (needTrim) {
                            String ext = FileUtils.getExtension(mergeResult);
                            AppInfo appInfo = AppInfo.instance;
                            String tempA = appInfo.createTempFilePath(ext);
                            String tempB = appInfo.createTempFilePath(ext);
                            // The merge is copied to tempA, cut from 0 to the target length into
                            // tempB, and that cut is copied back over mergeResult.
                            boolean saved = FileUtils.copyFile(mergeResult, tempA, false);
                            if (saved) {
                                String trimResult = encoder.applyFade(tempA, tempB, 0.0f, ((float) trimMs) / 1000.0f);
                                if (trimResult != null) {
                                    FileUtils.copyFile(trimResult, mergeResult, true);
                                }
                            }
                        }
                    }
                    FfmpegProcessor.enabled = false;
                    result = mergeResult;
                }
                if (result != null) {
                    publishProgress(new Integer[]{4});
                    if (!isCancelled()) {
                        // 对合并结果做淡入淡出处理并输出
                        return encoder.extractSegment(sb3, strArr[1], activity.fadeInSeconds, activity.fadeOutSeconds, activity.speed);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object object) {
        String str = (String) object;
        // A cancelled export only clears the usage list and leaves the progress dialog as it is.
        if (isCancelled()) {
            activity.usageEvents.clear();
            return;
        }
        activity.dismissDialog(activity.progressDialog);
        boolean cutFail = TextUtils.isEmpty(str);
        if (cutFail) {
            activity.usageEvents.clear();
            TimeFormat.showToast(activity.getApplicationContext(), R.string.save_failed);
            return;
        }
        activity.usageEvents.clear();
        // 生成最终输出路径
        String path = activity.audioPath;
        // The export name is derived from the source audio path, and the copy from the temp result
        // to that name is queued until storage is free.
        String u = AppInfo.uniqueExportPath(path);
        SplitSession holder = TaskHolder.INSTANCE;
        holder.start(1, str, u);  // 设置当前任务信息
        holder.runWhenStorageFree(new SwitchRunnable(holder, 3, str, u));
        ActivityHelper.refreshAfterSave(activity);
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        Integer[] steps = (Integer[]) values;
        // Only multi-step runs show a count: SAVE with effects shows (1/2), and DELETE counts up
        // to (4/4).
        if (progress > 1) {
            // 更新进度消息（如 "处理中(1/4)"）
            StringBuilder builder = new StringBuilder()
                    .append(activity.getString(R.string.cut_process)).append("(")
                    .append(steps[0]).append("/");
            String msg = Strings.appendToString(progress, ")", builder);
            activity.progressDialog.setMessage(msg);
            activity.progressText.setText("");
        }
    }
}
