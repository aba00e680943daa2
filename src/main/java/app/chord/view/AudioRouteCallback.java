/*
 * Forwards Android audio device events to a target picked by mode. In mode 0, every added or
 * removed event makes the AudioRouteMonitor query the current outputs afresh and pass the result
 * to applyWiredState. Any other mode ignores both events.
 */
package app.chord.view;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

public final class AudioRouteCallback extends AudioDeviceCallback {
    /**
     * Held as Object and cast per mode, so a target of another type fails with ClassCastException
     * on the first event.
     */
    public final Object target;
    public final int mode;

    public AudioRouteCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesAdded(AudioDeviceInfo[] audioDeviceInfoArr) {
        // Mode 0 needs an AudioRouteMonitor target.
        switch (this.mode) {
            case 0:
                AudioRouteMonitor monitor = (AudioRouteMonitor) this.target;
                AudioRouteMonitor.applyWiredState(monitor, monitor.hasExternalOutput());
                break;
        }
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] audioDeviceInfoArr) {
        switch (this.mode) {
            case 0:
                AudioRouteMonitor monitor = (AudioRouteMonitor) this.target;
                AudioRouteMonitor.applyWiredState(monitor, monitor.hasExternalOutput());
                break;
        }
    }
}
