/*
 * Handles clicks on one song row control in the online list. It keeps the adapter, the row's data
 * index and an action code. On a click it reports that view and index to the adapter's
 * actionListener, with the action code shifted up by one.
 */
package app.music;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final MusicListAdapter owner;
    public final int position;
    public final int action;

    public ActionClickListener(MusicListAdapter owner, int position, int action) {
        this.action = action;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // The listener is read from the adapter at click time, so one set after binding still
        // receives the click, and a null listener makes the click do nothing. Action 0 reports 1,
        // action 1 reports 2 and any other code reports 3. For example, MusicListAdapter passes 2
        // for the checkbox, so that click reaches the listener as 3.
        switch (action) {
            case 0:
                MusicActionListener listener = (MusicActionListener) owner.actionListener;
                if (listener != null) listener.onItemAction(v, position, 1);
                break;
            case 1:
                MusicActionListener listener2 = (MusicActionListener) owner.actionListener;
                if (listener2 != null) listener2.onItemAction(v, position, 2);
                break;
            default:
                MusicActionListener listener3 = (MusicActionListener) owner.actionListener;
                if (listener3 != null) listener3.onItemAction(v, position, 3);
        }
    }
}
