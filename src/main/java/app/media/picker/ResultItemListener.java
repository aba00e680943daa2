/*
 * Handles the result screen's list events by kind. Kind 0 feeds resultData into mediaAdapter, kind
 * 1 handles taps on MediaItem rows, and the remaining kind handles taps on TaskTrack rows in the
 * task list. For both row types, the tapped view's id picks the action: the btn_play_cover view
 * shares the file, the btn_ringtones view opens a menu of further actions, and any other view
 * opens the item.
 */
package app.media.picker;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.adapters.OnItemActionListener;
import app.dialogs.FileActionDialog;
import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ResultFragmentVM;

public final class ResultItemListener implements androidx.lifecycle.Observer, OnItemActionListener {
    public final int kind;
    public final ResultFragment owner;

    public ResultItemListener(ResultFragment fragment_result, int kind) {
        this.kind = kind;
        this.owner = fragment_result;
    }

    @Override
    public void onItemAction(View view, int position, Object item) {
        switch (this.kind) {
            case 1:
                MediaItem media_item = (MediaItem) item;
                ResultFragment fragment_result2 = this.owner;
                int located_1 = view.getId();
                // Kind 1 acts without checking the activity and passes the view model's c to
                // ActivityHelper.
                if (located_1 == R.id.btn_play_cover) {
                    String path = media_item.getPath();
                    ActivityHelper.shareFile(((ResultFragmentVM) fragment_result2.viewModel).c, path);
                } else if (located_1 == R.id.btn_ringtones) {
                    PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                    popupMenu.inflate(2131623947);
                    // One menu entry is hidden before showing, and choices go to MenuClickHandler
                    // with the item, its position and kind 2.
                    popupMenu.getMenu().findItem(2131361880).setVisible(false);
                    popupMenu.setOnMenuItemClickListener(new MenuClickHandler(fragment_result2, media_item, position, 2));
                    // The popup is shown only when it is not already showing.
                    popupMenu.show();
                } else {
                    ActivityHelper.openItem(((ResultFragmentVM) fragment_result2.viewModel).c, media_item);
                }
                return;
            default:
                // Default kind: nothing happens once the fragment has no activity.
                TaskTrack audio_track = (TaskTrack) item;
                ResultFragment fragment_result_3 = this.owner;
                FragmentActivity activity = fragment_result_3.getActivity();
                if (activity != null) {
                    int located = view.getId();
                    if (located == R.id.btn_play_cover) {
                        String path = audio_track.getPath();
                        ActivityHelper.shareFile(((ResultFragmentVM) fragment_result_3.viewModel).c, path);
                    } else if (located == R.id.btn_ringtones) {
                        // The more-actions dialog needs a BaseActivity; otherwise the tap does
                        // nothing.
                        if (activity instanceof BaseActivity) {
                            new FileActionDialog(0).showMoreMenu((BaseActivity) activity, audio_track);
                        }
                    } else {
                        ActivityHelper.openItem(((ResultFragmentVM) fragment_result_3.viewModel).c, audio_track);
                    }
                }
                return;
        }
    }

    @Override
    public void onChanged(Object o) {
        // Ignores kind; only the kind 0 instance is registered as an observer, so this is where
        // resultData reaches the list.
        List list = (List) o;
        owner.mediaAdapter.setItems(list);
    }
}
