/*
 * Base activity that styles the system bars before super.onCreate runs. onCreate colors both bars
 * from overridable getters and picks light or dark bar icons from the night-mode setting. On
 * Android 15 and later it also installs an insets listener that pads a view by the system-bar
 * insets.
 */
package com.dorvirix.common;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.WeakHashMap;

public class BaseRootActivity extends AppCompatActivity {

    public static final int defaultValue = 0;

    public boolean isLightMode() {
        // Only an explicit night mode counts as dark; both UI_MODE_NIGHT_NO and an undefined night
        // mode return true.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Both colors come from public getters, so a subclass can override them.
            window.setStatusBarColor(getStatusBarColor());
            window.setNavigationBarColor(getNavigationBarColor());

            // region system bar icon appearance
            View decorView = window.getDecorView();
            WindowInsetsControllerCompat insetsHelper;
            // Below API 30 the compat controller is built from the activity window found by
            // unwrapping contexts.
            if (Build.VERSION.SDK_INT < 30) {
                // walk up the context chain to the hosting activity's window
                Context context = decorView.getContext();
                while (true) {
                    if (context instanceof ContextWrapper) {
                        // Each non-activity wrapper is unwrapped one level. A context that is not
                        // a wrapper at all, or an activity without a window, leaves insetsHelper
                        // null and skips the icon styling.
                        if (!(context instanceof Activity)) {
                            context = ((ContextWrapper) context).getBaseContext();
                            continue;
                        }
                        Window activityWindow = ((Activity) context).getWindow();
                        if (activityWindow != null) {
                            insetsHelper = new WindowInsetsControllerCompat(activityWindow, decorView);
                            break;
                        }
                    }
                    insetsHelper = null;
                    break;
                }
            } else {
                insetsHelper = ViewCompat.getWindowInsetsController(decorView);
            }
            if (null != insetsHelper) {
                final boolean isLightMode = isLightMode();
                WindowInsetsControllerCompat appearance = insetsHelper;
                // True in light mode asks for dark icons, which stay readable on light bar colors.
                appearance.setAppearanceLightStatusBars(isLightMode);
                appearance.setAppearanceLightNavigationBars(isLightMode);
            }
            // endregion

            // region only apply on android 15 or later system
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // The padding goes on baseRootGroup when the layout has it. Otherwise it falls
                // back to the decor view.
                View baseRootGroup = findViewById(R.id.baseRootGroup);
                // If the group is not found yet, the listener goes on the decor view and looks the
                // group up again on every insets pass. It pads the decor view itself only while
                // the group is absent.
                if (null == baseRootGroup) {
                    View rootView = window.getDecorView();
                    OnApplyWindowInsetsListener insetsListener = (v, insets) -> {
                        View group = v.findViewById(R.id.baseRootGroup);
                        return applyBarPadding(null == group ? v : group, insets);
                    };
                    ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);
                } else {
                    // A group found here gets the padding directly.
                    OnApplyWindowInsetsListener insetsListener = BaseRootActivity::applyBarPadding;
                    ViewCompat.setOnApplyWindowInsetsListener(baseRootGroup, insetsListener);
                }
            }
            // endregion
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Pads the view by the system bars' insets, but only when the top or bottom inset is non-zero.
     */
    static WindowInsetsCompat applyBarPadding(View view, WindowInsetsCompat windowInsetsCompat) {
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        // When both top and bottom are zero, the old padding is kept rather than reset. Insets of
        // 48 top and 0 bottom pad all four sides from the insets.
        if (insets.top != 0 || insets.bottom != 0) {
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsetsCompat;
    }

    public int getNavigationBarColor() {
        return getResources().getColor(R.color.colorWindowBgEnd);
    }

    public int getStatusBarColor() {
        return getResources().getColor(R.color.colorWindowBgStart);
    }

}
