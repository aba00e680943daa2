/*
 * Pushes a local media fragment's LiveData into its views: kind 0 takes the item list, and any
 * other kind takes the selected group.
 */
package app.media.picker;

import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaGroup;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.LocalMediaVM;

public final class LocalMediaObserver implements androidx.lifecycle.Observer {
    public final int kind;
    public final LocalMediaFragment owner;

    public LocalMediaObserver(LocalMediaFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object o) {
        switch (this.kind) {
            case 0:
                List list = (List) o;
                LocalMediaFragment fragment_local_media = owner;
                if (((LocalMediaVM) fragment_local_media.viewModel).isBusy()) {
                    // A null list counts as empty for the stub, but the adapter still receives the
                    // list as it is, null included.
                    boolean isEmpty = list == null || list.isEmpty();
                    fragment_local_media.showStub(isEmpty);
                }
                // 0 is View.VISIBLE; emptyView2 is shown and made clickable on every update,
                // whatever the busy state.
                fragment_local_media.emptyView2.setVisibility(0);
                fragment_local_media.emptyView2.setClickable(true);
                fragment_local_media.adapter.setItems(list);
                return;
            default:
                MediaGroup group = (MediaGroup) o;
                LocalMediaFragment myitems_fragment = owner;
                // A null group leaves the previous title in place.
                if (group != null) {
                    myitems_fragment.groupNameText.setText(group.getGroupName());
                } else {
                    myitems_fragment.getClass();
                }
                return;
        }
    }
}
