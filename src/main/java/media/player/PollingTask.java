/*
 * Runs on the java.util.Timer thread and passes each tick on as a Message with what 1 and the
 * holder's current source as obj, so the work happens on the target Handler's thread. kindCode 0
 * reads a SimpleAudioPlayView, and any other value reads a PlaybackStateHandler.
 */
package media.player;

import android.os.Message;

import java.util.TimerTask;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.SimpleAudioPlayView;

// Forwards periodic timer ticks to a SimpleAudioPlayView or a PlaybackStateHandler.
public final class PollingTask extends TimerTask {
    public final int kindCode;
    public final Object holder;
    public PollingTask(Object holder, int kindCode) {
        this.kindCode = kindCode;
        this.holder = holder;
    }
    @Override
    public final void run() {
        switch (kindCode) {
            case 0: {
                SimpleAudioPlayView h = (SimpleAudioPlayView) holder;
                Message.obtain(h.handler, 1, h.source).sendToTarget();
                break;
            }
            default: {
                PlaybackStateHandler h = (PlaybackStateHandler) holder;
                Message.obtain(h.handler, 1, h.sourcePath).sendToTarget();
            }
        }
    }
}
