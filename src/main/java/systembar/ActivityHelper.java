package systembar;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * The system bar appearance of one window: light bars ask for dark icons. A thin wrapper over
 * androidx's WindowInsetsControllerCompat.
 */
public class ActivityHelper {
    public final WindowInsetsControllerCompat controller;

    public ActivityHelper(Window window, View view) {
        this.controller = new WindowInsetsControllerCompat(window, view);
    }

    public void setAppearanceLightStatusBars(boolean light) {
        controller.setAppearanceLightStatusBars(light);
    }

    public void setAppearanceLightNavigationBars(boolean light) {
        controller.setAppearanceLightNavigationBars(light);
    }
}
