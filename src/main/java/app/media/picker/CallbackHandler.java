/*
 * A single callback class whose kind field picks its role for AudioListFragment2: kind 0 observes
 * the audio list, kind 1 handles item taps, and kinds 2 and 3 handle results of system intent
 * requests. Each role reads or writes the fragment's fields, so the fragment must already hold its
 * adapter and view model, and for results also selectedItem.
 */
package app.media.picker;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Observer;

import java.util.List;

import app.adapters.OnItemActionListener;
import app.navigation.Navigator;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.MyAudioVM;

public final class CallbackHandler
        implements Observer, OnItemActionListener, ActivityResultCallback {
    public final int type;
    public final AudioListFragment2 fragment;

    public CallbackHandler(AudioListFragment2 fragment2, int n) {
        this.type = n;
        this.fragment = fragment2;
    }

    @Override
    public void onActivityResult(Object object) {
        int n = this.type;
        AudioListFragment2 fragment2 = this.fragment;
        ActivityResult result = (ActivityResult) object;
        switch (n) {
            default: {
                // -1 is Activity.RESULT_OK, so a cancelled request leaves the item untouched. The
                // rename uses the query set before launch and refreshes the row at
                // fragment.position through ScrollOrRefreshRunnable kind 1.
                if (-1 == result.getResultCode()) {
                    ((MyAudioVM) fragment2.viewModel).rename(fragment2.query, fragment2.selectedItem, new ScrollOrRefreshRunnable(fragment2, 1));
                }
                return;
            }
            case 2: {
                if (-1 == result.getResultCode()) {
                    ((MyAudioVM) fragment2.viewModel).delete(fragment2.selectedItem);
                }
                return;
            }
        }
    }

    @Override
    public void onItemAction(View view, int position, Object data) {
        AudioListFragment2 fragment2 = this.fragment;
        MediaItem listItem = (MediaItem) data;
        // The overflow button opens the item menu handled by MenuClickHandler kind 0. A tap
        // anywhere else opens the audio preview with the item and its index as extras.
        if (view.getId() == R.id.more) {
            PopupMenu popUpMenu = new PopupMenu(view.getContext(), view);
            popUpMenu.inflate(R.menu.more);
            popUpMenu.setOnMenuItemClickListener(new MenuClickHandler(fragment2, listItem, position, 0));
            popUpMenu.show();
            return;
        }
        MyAudioVM myAudioVM2 = (MyAudioVM) fragment2.viewModel;
        Context context2 = myAudioVM2.c;
        Intent intent = Navigator.intentFor(context2, "audioPreview");
        intent.putExtra("k_data", listItem);
        intent.putExtra("k_index", position);
        context2.startActivity(intent);
    }

    @Override
    public void onChanged(Object data) {
        List list = (List) data;
        AudioListFragment2 fragment2 = this.fragment;
        fragment2.setEmpty(list.isEmpty());
        // The count is taken before submitList so the check below compares against the old size.
        // With 3 rows shown and 5 arriving, a scroll to the top is posted; with 5 shown and 4
        // arriving, it is not.
        int n = fragment2.adapter.getItemCount();
        fragment2.adapter.submitList(list);
        // New items were added: bring the top of the list into view
        if (list.size() > n) {
            fragment2.recyclerView.post(new ScrollOrRefreshRunnable(fragment2, 0));
        }
    }
}
