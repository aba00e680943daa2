package callbacks;

import com.google.android.material.slider.LabelFormatter;

import androidx.activity.result.ActivityResultCallback;

import app.media2.Globals;

/**
 * One result callback and slider label for several screens; kind says which:
 * 2 the music preview's result (nothing to refresh, the feed follows its download store),
 * 4 the rate prompt's result (nothing to do once it closed),
 * 9 and 12 the return from the system settings of audio (home) or video (video list) access,
 * which reads the permission again, 10 and 11 the speed sliders' label, like "x1.25".
 */
public final class ActivityResultHandler implements ActivityResultCallback<Object>, LabelFormatter {
    public final int kind;

    public ActivityResultHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 9:
                Globals.instance.refreshAudioPermission();
                return;
            case 12:
                Globals.instance.refreshVideoPermission();
                return;
            default:
        }
    }

    @Override
    public String getFormattedValue(float value) {
        return "x" + value;
    }
}
