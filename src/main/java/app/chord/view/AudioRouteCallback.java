package app.chord.view;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import app.core2.AndroidUtil;

import audiocaps.Capabilities;
import audiocaps.RoutedDevice;

import capability.CapabilitiesReceiver;

import media.AudioConfig;

public final class AudioRouteCallback extends AudioDeviceCallback {
    public final Object target;
    public final int mode;

    public AudioRouteCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesAdded(AudioDeviceInfo[] audioDeviceInfoArr) {
        // Mode 0 needs an AudioRouteMonitor target. Any other mode needs a CapabilitiesReceiver
        // target.
        switch (this.mode) {
            case 0:
                AudioRouteMonitor monitor = (AudioRouteMonitor) this.target;
                // Rechecks all outputs rather than only the added array. applyWiredState ignores
                // calls that do not change the state.
                AudioRouteMonitor.applyWiredState(monitor, monitor.hasExternalOutput());
                break;
            default:
                CapabilitiesReceiver router = (CapabilitiesReceiver) this.target;
                // Re-resolves capabilities with the currently routed device, which is left
                // unchanged on add.
                router.onCapabilitiesChanged(Capabilities.resolve((Context) router.context, (AudioConfig) router.attributes, (RoutedDevice) router.routedDevice));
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
            default:
                CapabilitiesReceiver router = (CapabilitiesReceiver) this.target;
                RoutedDevice removed = (RoutedDevice) router.routedDevice;
                int sdk = AndroidUtil.sdkInt;
                // routedDevice is cleared before resolving, so capabilities are never computed for
                // a removed device. Only the first match matters.
                for (AudioDeviceInfo removedInfo : audioDeviceInfoArr) {
                    if (AndroidUtil.matchesDevice(removedInfo, removed)) {
                        router.routedDevice = null;
                        break;
                    }
                }
                router.onCapabilitiesChanged(Capabilities.resolve((Context) router.context, (AudioConfig) router.attributes, (RoutedDevice) router.routedDevice));
                break;
        }
    }
}
