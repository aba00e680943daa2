package app.adapters;

import android.app.Activity;

import app.media.picker.AudioListFragment2;
import app.media.picker.ScrollOrRefreshRunnable;
import app.dialogs.FileActionDialog;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyAudioVM;

/**
 * Renames a file of the "My audio" list to the confirmed name, then refreshes its row.
 */
public final class RenameListener implements FileActionDialog.InputListener {
    public final AudioListFragment2 fragment;
    public final Activity activity;
    public final MediaItem item;
    public final int position;

    public RenameListener(AudioListFragment2 fragment, Activity activity, MediaItem item, int position) {
        this.fragment = fragment;
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onInput(String text) {
        fragment.query = text;
        fragment.selectedItem = item;
        fragment.position = position;
        ((MyAudioVM) fragment.viewModel).rename(text, item, new ScrollOrRefreshRunnable(fragment, 1));
    }
}
