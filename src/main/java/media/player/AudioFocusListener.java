package media.player;

import android.media.AudioManager;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.SimpleAudioPlayView;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener { // receives changes in the current audio focus of the system
    @Override
    public final void onAudioFocusChange(int focusChange) {
        int position = SimpleAudioPlayView.INITIAL_POSITION;
    }
}
