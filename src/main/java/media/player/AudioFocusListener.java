package media.player;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener { // receives changes in the current audio focus of the system
    @Override
    public final void onAudioFocusChange(int focusChange) {
    }
}
