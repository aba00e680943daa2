/*
 * Opens MusicListActivity for the clicked label, passing the MusicLabel as the "music_label"
 * extra. The adapter's activity must be set, since it serves as both the intent's context and the
 * activity that starts it.
 */
package app.music;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.model.MusicLabel;

import com.dorvirix.musiclib.ui.MusicListActivity;

public final class OpenMusicListClickListener implements View.OnClickListener {
    public final LabelAdapter adapter;

    public final MusicLabel label;

    public OpenMusicListClickListener(LabelAdapter adapter, MusicLabel label) {
        this.adapter = adapter;
        this.label = label;
    }

    @Override
    public final void onClick(View it) {
        Activity activity = this.adapter.activity;
        int defaultTab = MusicListActivity.DEFAULT_TAB;
        Intent intent = new Intent(activity, MusicListActivity.class);
        // putExtra accepts the label as an object only because MusicLabel is Parcelable or
        // Serializable; the receiving activity reads it back under the same key.
        intent.putExtra("music_label", label);
        activity.startActivity(intent);
    }
}
