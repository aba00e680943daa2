/*
 * Routes a dialog button press to one of several screens, chosen by the integer mode given at
 * construction, and casts the stored object to the type that mode expects. Mode 0 dismisses the
 * recorder's dialog. Mode 1 cancels a running trim-and-save job down through its encoder and
 * converter. Mode 2 runs the video-to-audio screen's default back action, and mode 3 sets the
 * directory picker's ready flag. Any other mode dismisses the dialog and opens a mail composer; if
 * that fails, it copies the address to the clipboard and shows a toast.
 */
package recorder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;


import app.media.picker.DirectoryPickerFragment;
import app.media3.MediaConverter;
import app.media3.VideoProcessor;
import app.task2.FfmpegProcessor;
import app.ui.listener.TrimSaveTask;
import util.TimeFormat;

import com.dorvirix.billing.ProfessionalSubActivity;
import com.dorvirix.recorder.VoiceRecorderActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrimAudioActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.VideoToAudioActivity;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Receiver of the action; its runtime type must match what mode expects, or the cast in
     * onClick throws ClassCastException.
     */
    public final Object object;
    public final int mode;

    public ActionClickListener(Object object, int mode) {
        this.mode = mode;
        this.object = object;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final Object obj = this.object;
        switch (mode) {
            case 0:
                ((VoiceRecorderActivity) obj).dialog.dismiss();
                break;
            case 1: {
                TrimAudioActivity activity = (TrimAudioActivity) obj;
                AsyncTask task = activity.trimTask;
                // Only a task that exists and is not yet cancelled is stopped, so a repeated press
                // on a cancelled task does nothing.
                if (task != null && !task.isCancelled()) {
                    TrimSaveTask saveTask = activity.trimTask;
                    FfmpegProcessor processor = saveTask.encoder;
                    if (processor != null) {
                        // Both flags are raised before the converter and its items are cancelled,
                        // and the task itself is cancelled after that.
                        FfmpegProcessor.enabled = true;
                        processor.finished = true;
                        MediaConverter converter = processor.converter;
                        converter.cancelled = true;
                        // converter.target is cast unchecked to a list of VideoProcessor, and each
                        // item is cancelled in turn.
                        for (VideoProcessor item : (ArrayList<VideoProcessor>) converter.target) {
                            item.cancel();
                        }
                    }
                    // cancel(true) allows interruption and runs whether or not the task had an
                    // encoder.
                    saveTask.cancel(true);
                }
                break;
            }
            case 2:
                VideoToAudioActivity.callSuperOnBackPressed((VideoToAudioActivity) obj);
                break;
            case 3:
                ((DirectoryPickerFragment) obj).ready = true;
                break;
            default:
                onClick6((ProfessionalSubActivity) obj, dialog);
                break;
        }
    }

    private void onClick6(ProfessionalSubActivity that, DialogInterface dialog) {
        dialog.dismiss();
        // Address and subject both come from string resources.
        final String target = that.getString(2131886246);
        final String subject = that.getString(2131886547);
        String body = null;
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);

            // An empty subject gives a bare mailto URI with the address; otherwise the subject is
            // appended as a query parameter.
            if (TextUtils.isEmpty(subject))
                intent.setData(Uri.parse("mailto:" + target));
            else
                intent.setData(Uri.parse("mailto:" + target + "?subject=" + subject));

            // body is always null here, so isEmpty is true and no text extra is attached.
            if (!TextUtils.isEmpty(body))
                intent.putExtra(Intent.EXTRA_TEXT, body);

            // startActivity throws ActivityNotFoundException when no app handles the intent, and
            // the catch then copies the address instead.
            that.startActivity(intent);
        } catch (Exception e) {
            // no mail app: copy the address to the clipboard instead
            ClipboardManager clipboard = (ClipboardManager) that.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("email", target);
                clipboard.setPrimaryClip(clip);
            }
            final int message2 = 2131886215;
            TimeFormat.showToast(that, message2);
        }
    }
}
