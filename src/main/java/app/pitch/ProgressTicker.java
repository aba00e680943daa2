package app.pitch;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import androidx.lifecycle.MutableLiveData;

import com.google.android.ump.UserMessagingPlatform;

import app.audioplayer.PlaybackControl;
import media.player.MediaPlayerControl;
import playback.PlaybackController;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.SimpleAudioPlayView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SpleeterPreviewVM;

/**
 * A small merged runnable; the int picks the job:
 * 4 = one progress tick of a {@link PlaybackController} (reports the position and re-posts itself,
 * wrapping to the window start at the window end), 6 = (re)load the source of a
 * {@link MediaPlayerControl}, 7 = read the duration of a {@link SimpleAudioPlayView}'s source,
 * 9 = publish the export suffix of a {@link SpleeterPreviewVM} (the source's own format),
 * 10 = show the consent SDK's privacy options form over an activity.
 */
public final class ProgressTicker implements Runnable {
    private static final long TICK_MS = 50L;
    private static final String[] EXPORT_FORMATS = {"mp3", "wav", "aac", "flac"};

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
                SpleeterPreviewVM vm = (SpleeterPreviewVM) target;
                String suffix = EXPORT_FORMATS[0];
                if (vm.currentSource != null && vm.currentSource.getPath() != null) {
                    String path = vm.currentSource.getPath();
                    String ext = path.substring(path.lastIndexOf('.') + 1);
                    for (String format : EXPORT_FORMATS) {
                        if (format.equals(ext)) {
                            suffix = format;
                        }
                    }
                }
                ((MutableLiveData<String>) (Object) vm.currentData).setValue(suffix);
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
