/*
 * Keeps a flag for whether any headset-type output is connected and pushes changes to the karaoke
 * screens in listeners. hasExternalOutput scans the current outputs. applyWiredState compares that
 * result with the stored flag and acts only on a change. For each KaraokeActivity it then sets
 * resumeOnRoute and the mix recorder, and, when the activity's bottom sheet is showing, the
 * sheet's switch and another view's opacity. AudioRouteCallback calls applyWiredState after each
 * device change.
 */
package app.chord.view;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.view.View;

import app.ui.listener.KaraokeHolder;
import app.ui.listener.PlayMode;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.common.AudioBuffer;

import java.util.ArrayList;
import java.util.Iterator;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity;

/**
 * Tracks whether a headset-type audio output is connected and updates the
 * registered karaoke screens when that changes.
 */
public final class AudioRouteMonitor {
    public AudioRouteCallback callback;
    public final AudioManager audioManager;
    public final ArrayList listeners = new ArrayList();
    public boolean pendingUpdate = false;
    public boolean wired;

    public AudioRouteMonitor(Context context) {
        this.audioManager = (AudioManager) context.getSystemService("audio");
        // Seeding from the current devices means the first callback notifies listeners only if the
        // state differs from startup.
        this.wired        = hasExternalOutput();
    }

    public final boolean hasExternalOutput() {
        // Flag 2 asks AudioManager for output devices only; the first matching type returns true,
        // and an empty list gives false.
        AudioDeviceInfo[] devices = this.audioManager.getDevices(2);
        for (AudioDeviceInfo device : devices) {
            int type = device.getType();

            // Wired headset/headphones, Bluetooth SCO/A2DP and USB headset outputs
            if (type == 3 || type == 4 || type == 8 || type == 7 || type == 22) {
                return true;
            }
        }
        return false;
    }

    public static void applyWiredState(AudioRouteMonitor monitor, boolean wired) {

        // Repeated callbacks with an unchanged state do nothing, so listeners see only
        // transitions.
        if (monitor.wired != wired) {
            monitor.wired = wired;
            Iterator it = monitor.listeners.iterator();

            while (it.hasNext()) {
                KaraokeActivity activity = ((KaraokeHolder) it.next()).activity;
                activity.resumeOnRoute = wired;
                AudioBuffer buffer = activity.getMixRecorder();
                // The recorder is active only while wired and in RECORDING mode, so unplugging
                // mid-recording sets it inactive.
                buffer.setActive(wired && activity.getPlayMode() == PlayMode.RECORDING);

                BottomSheetDialog sheet = activity.bottomSheetDialog;

                if (sheet != null) {
                    // A sheet that exists but is hidden is skipped, and the loop moves on to the
                    // next listener.
                    if (!sheet.isShowing()) {
                        sheet = null;
                    }
                    if (sheet == null) {
                        continue;
                    }

                    SwitchMaterial material = (SwitchMaterial) sheet.findViewById(2131362670);
                    if (material != null) {
                        material.setEnabled(wired);
                        boolean checked = false;

                        // resumeOnRoute was set to wired above, so on this pass the switch ends up
                        // checked exactly when wired is true.
                        if (wired && activity.resumeOnRoute) {
                            checked = true;
                        }

                        material.setChecked(checked);
                    }

                    View seekView = sheet.findViewById(2131362567);

                    if (seekView != null) {
                        // The view found by the second id drops to half opacity while no
                        // headset-type output is present.
                        seekView.setAlpha(wired ? 1.0F : 0.5F);
                    }
                }
            }
        }
    }
}
