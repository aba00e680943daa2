package app.pitch;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import java.io.File;

import androidx.lifecycle.MutableLiveData;

import com.google.android.ump.UserMessagingPlatform;

import app.audioplayer.PlaybackControl;
import app.download2.AppExecutors;
import app.media2.AppInfo;
import app.media3.MediaConverter;
import media.player.MediaPlayerControl;
import playback.PlaybackController;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.SimpleAudioPlayView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SpleeterPreviewVM;

/**
 * A small merged runnable; the int picks the job:
 * 4 = one progress tick of a {@link PlaybackController} (reports the position and re-posts itself,
 * wrapping to the window start at the window end), 6 = (re)load the source of a
 * {@link MediaPlayerControl}, 7 = read the duration of a {@link SimpleAudioPlayView}'s source,
 * 9 = prepare the WAV that a {@link SpleeterPreviewVM} previews and splits (its path, or null),
 * 10 = show the consent SDK's privacy options form over an activity.
 */
public final class ProgressTicker implements Runnable {
    private static final long TICK_MS = 50L;

    public final Object target;
    public final int kind;

    public ProgressTicker(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                PlaybackController controller = (PlaybackController) target;
                PlaybackControl player = controller.player;
                if (player == null || !player.isPlaying()) {
                    return;
                }
                long position = player.getCurrentPosition();
                if (position >= controller.windowEnd) {
                    controller.seekAndPlay(controller.windowStart, true);
                    return;
                }
                controller.postSeek(position - controller.windowStart);
                controller.handler.postDelayed(this, TICK_MS);
                return;
            }
            case 6: {
                MediaPlayerControl control = (MediaPlayerControl) target;
                if (control.released || control.dataSource == null) {
                    control.pending = false;
                    return;
                }
                try {
                    control.prepared = false;
                    control.durationMs = 0;
                    control.player.reset();
                    control.player.setDataSource(control.dataSource);
                    control.player.prepareAsync();
                } catch (Exception e) {
                    control.pending = false;
                }
                return;
            }
            case 7: {
                SimpleAudioPlayView view = (SimpleAudioPlayView) target;
                String source = view.source;
                if (source == null) {
                    return;
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(source);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (duration != null) {
                        view.durationMs = Integer.parseInt(duration);
                    }
                } catch (Exception ignored) {
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 9: {
                // The preview and the export read the source as a 44.1 kHz stereo WAV; it is
                // converted off the main thread and its path published (null when it fails).
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    AppExecutors.instance.execute(this);
                    return;
                }
                SpleeterPreviewVM vm = (SpleeterPreviewVM) target;
                String wav = AppInfo.INSTANCE.createTempFilePath(".wav");
                boolean ok = vm.currentSource != null && vm.currentSource.getPath() != null
                        && new MediaConverter(vm.currentSource.getPath(), wav).convertToPcm(vm.currentSource.getPath(), wav)
                        && new File(wav).length() > 44;
                ((MutableLiveData<String>) (Object) vm.currentData).postValue(ok ? wav : null);
                return;
            }
            case 10: {
                Activity activity = (Activity) target;
                UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
                });
                return;
            }
            default:
                throw new IllegalArgumentException("unknown ticker kind " + kind);
        }
    }
}
