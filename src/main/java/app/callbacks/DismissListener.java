package app.callbacks;

import android.animation.ValueAnimator;
import android.content.DialogInterface;

import app.dialogs.AudioTrimDialog;
import com.dorvirix.billing.BaseSubActivity;
import helper.ActivityHelper;
import playback.PlaybackController;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ResultActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TaskTracksActivity;

/**
 * One dismiss listener for the app's dialogs; kind says whose dialog it is:
 * 0 recording settings, 1 karaoke effect sheet, 6 metronome sheet (the target, when it implements
 * {@link Target}, is told), 2 ResultActivity's "still processing" note (then the next page opens),
 * 3 TaskTracksActivity's trim dialog (its preview pauses), 4 fade, 5 media group, 9 time picker,
 * 11 volume (the dialog helper is told), 10 the trim sheet (its player and polling stop),
 * 14 the subscription offer (its loading animation stops and the paused pulse resumes).
 */
public final class DismissListener implements DialogInterface.OnDismissListener {

    /** A target that wants to hear about the dismissal of its dialog. */
    public interface Target {
        void onDialogDismissed();
    }

    public final Object target;
    public final int kind;

    public DismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 2:
                ((ResultActivity) target).openNextPage();
                return;
            case 3: {
                PlaybackController player = ((TaskTracksActivity) target).player;
                if (player != null && player.isPlaying()) {
                    player.pausePlayback();
                }
                return;
            }
            case 4:
            case 5:
            case 9:
            case 11:
                ((ActivityHelper) target).onDialogDismissed();
                return;
            case 10: {
                AudioTrimDialog trim = (AudioTrimDialog) target;
                trim.handler.removeCallbacks(trim.updateTask);
                try {
                    if (trim.player.isPlaying()) {
                        trim.player.pause();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                trim.onDialogDismissed();
                return;
            }
            case 14: {
                BaseSubActivity activity = (BaseSubActivity) target;
                ValueAnimator loading = activity.loadingAnimator;
                if (loading != null) {
                    loading.cancel();
                }
                ValueAnimator pulse = activity.pulseAnimator;
                if (pulse != null && pulse.isPaused()) {
                    pulse.resume();
                }
                return;
            }
            default:
                if (target instanceof Target) {
                    ((Target) target).onDialogDismissed();
                }
        }
    }
}
