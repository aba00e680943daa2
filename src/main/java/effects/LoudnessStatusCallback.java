package effects;

import android.media.audiofx.AudioEffect;
import android.util.Log;

/**
 * Hears a loudness enhancer being switched on or off by the system (kind 0: the ad/network
 * tracker's effect, 1: the audio preview's volume boost); the last state is kept in enabled.
 */
public final class LoudnessStatusCallback implements AudioEffect.OnEnableStatusChangeListener {
    public final Object owner;
    public final int kind;
    public volatile boolean enabled;

    public LoudnessStatusCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onEnableStatusChange(AudioEffect effect, boolean enabled) {
        this.enabled = enabled;
        Log.i("LoudnessEnhancer", "kind " + kind + " enabled=" + enabled);
    }
}
