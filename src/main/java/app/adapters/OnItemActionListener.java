/*
 * Receives a clicked view, its row position and that row's item.
 */
package app.adapters;

import android.view.View;

public interface OnItemActionListener {
    void onItemAction(View view, int position, Object item);
}
