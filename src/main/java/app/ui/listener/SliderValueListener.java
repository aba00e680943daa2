/*
 * Pushes slider values into TrimAudioActivity, with kind choosing which setting each value feeds.
 * Kind 0 takes a Float speed, stores it, passes it to the play view's setVolume and updates the
 * speed label. Kind 1 takes an Integer fade-in in milliseconds, and any other kind a fade-out:
 * each is stored in seconds, its label is updated, and the raw milliseconds go to the play view.
 * Each label is set to null at its neutral value (speed 1.0, fade 0) and otherwise shows the value
 * as text.
 */
package app.ui.listener;

import app.callbacks.EditListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrimAudioActivity;

/**
 * TrimAudioActivity: 滑块数值回调
 */
public final class SliderValueListener implements EditListener {

    public final int kind;
    public final TrimAudioActivity activity;
    public SliderValueListener(TrimAudioActivity trimAudioActivity0,int i){
        kind=i;
        activity=trimAudioActivity0;
    }

    @Override
    public final void onValueChanged(Object obj) {
        switch (kind) {
            case 0: {
                // obj must be a Float for this kind; any other type throws ClassCastException.
                Float valueF = (Float) obj;
                float floatValue = valueF;
                 TrimAudioActivity trimAudioActivity0=activity;
                trimAudioActivity0.speed= floatValue;
                trimAudioActivity0.audioPlayView.setVolume( floatValue);

                // Only exactly 1.0 clears the label, and any other speed is shown as its text, so
                // 1.5 shows "1.5".
                if(valueF.floatValue() == 1.0f){
                    trimAudioActivity0.cutAction.setValue(null);
                    return;
                }
                trimAudioActivity0.cutAction.setValue(""+valueF);
                return;
            }
            case 1: {
                Integer fadeIn = (Integer) obj;
                // Milliseconds become seconds for storage and display, so 2500 is stored as 2.5
                // and shown as "2.5S".
                float valueI0 = ((float)fadeIn) / 1000.0f;

                TrimAudioActivity trimAudioActivity1=activity;
                trimAudioActivity1.fadeInSeconds=valueI0;
                // A zero fade clears the label but is still passed on, so the player also receives
                // a 0 ms fade-in.
                if(fadeIn.intValue() == 0){
                    trimAudioActivity1.fadeInAction.setValue(null);
                    trimAudioActivity1.audioPlayView.setFadeInMs(fadeIn);
                    return;
                }
                trimAudioActivity1.fadeInAction.setValue(trimAudioActivity1.fadeInSeconds+"S");
                trimAudioActivity1.audioPlayView.setFadeInMs(fadeIn);
                return;
            }
            default: {
                Integer fadeout = (Integer) obj;
                float valueI1 = ((float)fadeout) / 1000.0f;
                TrimAudioActivity trimAudioActivity2=activity;
                trimAudioActivity2.fadeOutSeconds=valueI1;
                // Mirrors the fade-in case: 1200 is stored as 1.2 and labelled "1.2S", and 0
                // clears the label.
                if(fadeout.intValue() == 0){
                    trimAudioActivity2.fadeOutAction.setValue(null);
                    trimAudioActivity2.audioPlayView.setFadeOutMs(fadeout);
                    return;
                }
                trimAudioActivity2.fadeOutAction.setValue(trimAudioActivity2.fadeOutSeconds+"S");
                trimAudioActivity2.audioPlayView.setFadeOutMs(fadeout);
                return;
            }
        }
    }
}
