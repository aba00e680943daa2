/*
 * Pairs a BaseActivity with an integer mode; both fields are final and set once in the
 * constructor.
 */
package app.ui.listener;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;

public final class ActivityHolder {
    public final int mode;
    public final BaseActivity activity;

    public ActivityHolder(
            final BaseActivity activity,
            final int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
