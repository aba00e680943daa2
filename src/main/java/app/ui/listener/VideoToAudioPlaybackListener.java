/*
 * Keeps the video-to-audio play button in step with the player: start shows the pause icon, and
 * pause and stop show the play icon. On pause it also removes pending messages with what 1 from
 * the jump-cut view's scroll handler, so none of them runs after the pause.
 */
package app.ui.listener;

import android.os.Handler;

import media.player.PlaybackLifecycle;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.VideoToAudioActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut.JumpCutPlaybackHandler;

public final class VideoToAudioPlaybackListener implements PlaybackLifecycle {

    public final VideoToAudioActivity activity;

    public VideoToAudioPlaybackListener(VideoToAudioActivity videoToAudioActivity) {
        this.activity = videoToAudioActivity;
    }

    @Override // media.player.PlaybackLifecycle
    public final void onPause() {
        VideoToAudioActivity videoToAudioActivity = this.activity;
        videoToAudioActivity.playButton.setImageResource(R.drawable.ic_play_btn_play);
        Handler handler = videoToAudioActivity.jumpCutView.scrollHandler;
        // The scroll handler can be null and is checked first; stop only swaps the icon and leaves
        // the handler's messages queued.
        if (handler != null) {
            int i = JumpCutPlaybackHandler.NONE_VALUE;
            handler.removeMessages(1);
        }
    }

    @Override // media.player.PlaybackLifecycle
    public final void onStart() {
        this.activity.playButton.setImageResource(R.drawable.ic_play_btn_pause);
    }

    @Override // media.player.PlaybackLifecycle
    public final void onStop() {
        this.activity.playButton.setImageResource(R.drawable.ic_play_btn_play);
    }
}
