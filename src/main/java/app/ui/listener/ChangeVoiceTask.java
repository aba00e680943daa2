/*
 * Runs a voice change on a background thread. The input audio goes through SoundTouch with the
 * activity's tempo, pitch and speed values, and the result path is handed back to the activity.
 * Non-WAV input is first converted to a temporary WAV by the FfmpegProcessor's converter, and the
 * processed WAV is then converted to the requested output path. On success, onPostExecute makes
 * the output the new source, pushes it on the activity's history stack and may show the undo
 * guide. ChangeVoiceDialogListener reads the processor field to cancel the work.
 */
package app.ui.listener;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Stack;

import net.surina.soundtouch.SoundTouch;

import app.listeners.BillingClientWrapper;
import app.listeners.CallbackDispatcher;
import app.media2.AppInfo;
import app.task2.FfmpegProcessor;
import app.task2.TaskHolder;
import text.Strings;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChangeVoiceActivity;

public final class ChangeVoiceTask extends AsyncTask {

    /**
     * Assigned in doInBackground and null before that.
     */
    public FfmpegProcessor processor;
    /**
     * Step count shown as the denominator of the progress text. It is set to 3 only on the non-WAV
     * path and stays 0 for WAV input.
     */
    public int stage;
    public final ChangeVoiceActivity activity;
    /**
     * String resource id used as the history label for this edit; it is assigned in
     * doInBackground.
     */
    public int resultLabelRes;

    @Override
    public final void onPostExecute(Object obj) {
        String target = (String) obj;
        // A cancelled task leaves the dialog and the activity state untouched.
        if (!isCancelled()) {
            ChangeVoiceActivity act = this.activity;
            act.dismissDialog(act.dialog);
            // A null or empty result means the run failed. The service is told whether it
            // succeeded.
            boolean isEmpty = TextUtils.isEmpty(target);
            TaskHolder.instance.stopService(!isEmpty);
            if (!isEmpty) {
                act.sourcePath = target;
                // The new output becomes the base for further edits, and the history entry lets an
                // undo return to it.
                act.tempFilePath = null;
                Stack historyStack = act.history;
                String source = act.getString(this.resultLabelRes);
                String target2 = act.sourcePath;
                PathPair pathPair = new PathPair();
                pathPair.source = source;
                pathPair.target = target2;
                historyStack.push(pathPair);
                act.undoItem.setEnabled(true);
                act.processItem.setEnabled(true);
                act.previewView.setAudioPath(act.sourcePath);
                act.undoItem.setVisible(true);
                act.processItem.setVisible(true);
                // The guide is shown when the edit_undo preference is absent or true.
                if (((SharedPreferences) act.billingWrapper.preferences).getBoolean("edit_undo", true)) {
                    BillingClientWrapper hm = act.billingWrapper;
                    hm.addGuideItem("edit_undo", R.id.menu_undo, 2131886622, 0);
                    BillingClientWrapper hm1 = act.billingWrapper;
                    hm1.addGuideItem("edit_save", R.id.menu_done, 2131886620, 0);
                    BillingClientWrapper hm2 = act.billingWrapper;
                    hm2.showGuide(act.getWindow().getDecorView());
                    return;
                }
                return;
            }
            // On failure, only a message from a string resource is shown.
            TimeFormat.show(act.getApplicationContext(), 2131886540);
        }
    }

    @Override
    public final Object doInBackground(Object[] directoryPaths) {
        // Two paths are expected: index 0 is the input and index 1 is the final output.
        String[] strArr = java.util.Arrays.copyOf(directoryPaths, directoryPaths.length, String[].class);
        String targetPath = strArr[0];
        ChangeVoiceActivity act = this.activity;
        act.getClass();
        this.processor = FfmpegProcessor.create(targetPath, ".aac");
        FfmpegProcessor ffmpegProcessor = this.processor;
        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(this, 13);
        // Clears the static flag that ChangeVoiceDialogListener sets on cancel, before the new run
        // starts.
        FfmpegProcessor.enabled = false;
        ffmpegProcessor.listener = callbackDispatcher;
        this.resultLabelRes = 2131886176;
        String result = null;
        String extracted;
        String outWav;
        boolean isWav;
        // WAV input goes straight to SoundTouch, which writes directly to the final output path.
        if (".wav".equals(act.extension)) {
            extracted = strArr[0];
            outWav = strArr[1];
            isWav = true;
        } else {
            // Non-WAV input is decoded to a temporary WAV first, then encoded back afterwards
            this.stage = 3;
            publishProgress(new Integer[]{Integer.valueOf(1)});
            FfmpegProcessor converterOwner = this.processor;
            String sourcePath = strArr[0];
            AppInfo appInfo = AppInfo.INSTANCE;
            extracted = appInfo.createTempFilePath(".wav");
            // A failed extraction leaves extracted null, which skips processing and returns null.
            if (!converterOwner.converter.extractAudio(sourcePath, extracted)) {
                extracted = null;
            }
            // Cancellation during extraction returns null at once.
            if (isCancelled()) {
                return result;
            }
            outWav = appInfo.createTempFilePath(".wav");
            isWav = false;
        }
        if (extracted != null) {
            publishProgress(new Integer[]{Integer.valueOf(2)});
            SoundTouch st = new SoundTouch();
            st.setTempo(act.scaleA);
            st.setPitchSemiTones(act.position);
            st.setSpeed(act.scaleB);
            // Only a return of 0 is treated as success; any other value leaves the result null.
            int processResult = st.processFile(extracted, outWav);
            // The native SoundTouch instance is closed before any further conversion.
            st.close();
            if (processResult == 0) {
                if (isWav) {
                    result = outWav;
                } else {
                    // Third step: the processed temporary WAV is encoded to the output path. The
                    // result stays null if that fails or the task was cancelled.
                    publishProgress(new Integer[]{Integer.valueOf(3)});
                    if (!isCancelled()) {
                        FfmpegProcessor converterOwner = this.processor;
                        String outputPath = strArr[1];
                        if (converterOwner.converter.extractAudio(outWav, outputPath)) {
                            result = outputPath;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        Integer[] processingAudio = (Integer[]) objArr;
        // Nothing is shown when stage is 0 (WAV path). With stage 3 and progress value 2, the
        // builder holds the string resource followed by "(2/", and appendAndBuild receives the
        // stage 3 and ")".
        if (this.stage > 1) {
            ChangeVoiceActivity act = this.activity;
            String text = Strings.appendAndBuild(this.stage, ")", new StringBuilder().append(act.getString(2131886541)).append("(").append(processingAudio[0]).append("/"));
            act.dialog.updateMessage(text);
            act.progressText.setText("");
        }
    }

    public ChangeVoiceTask(ChangeVoiceActivity act) {
        this.activity = act;
    }
}
