/*
 * Handles a dialog button press by deleting one media item through the result fragment's view
 * model and then closing the host activity.
 */
package app.media.picker;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ResultFragmentVM;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final ResultFragment fragment;
    public final MediaItem mediaItem;
    public final FragmentActivity activity;

    public DeleteConfirmListener(ResultFragment fragment, MediaItem item, FragmentActivity activity) {
        this.fragment = fragment;
        this.mediaItem = item;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((ResultFragmentVM) fragment.viewModel).delete(mediaItem);
        Activity activity = this.activity;
        if (!activity.isDestroyed()) {
            activity.finish();
        }
    }
}
