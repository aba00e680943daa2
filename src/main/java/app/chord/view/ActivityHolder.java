/*
 * Wraps a BaseActivity in a final field so one object can carry it to constructors that take an
 * ActivityHolder.
 */
package app.chord.view;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;

public final class ActivityHolder{
    public final BaseActivity activity;

    public ActivityHolder(final BaseActivity activity) {
        this.activity = activity;
    }
}
