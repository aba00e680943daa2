/*
 * Callback that receives a row action: the clicked view, the row's data index and an action code.
 */
package app.music;

import android.view.View;

public interface MusicActionListener {
    void onItemAction(View view, int index, int action);
}
