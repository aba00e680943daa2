package app.window;

import android.view.Menu;

/** The window's panel callback that a toolbar's menu presenter reports to (feature 108 = action bar). */
public interface WindowCallback
{
    boolean onMenuOpened(int featureId, Menu menu);

    void onPanelClosed(int featureId, Menu menu);
}
