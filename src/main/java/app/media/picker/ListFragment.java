/*
 * Base for list screens with a RecyclerView, a note shown when nothing is listed, and a ViewStub
 * that is inflated only when needed for an alternate state. initViews binds the note and the list.
 * setEmpty and showStub switch what the user sees.
 */
package app.media.picker;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public abstract class ListFragment<VM extends BaseViewModel> extends ViewModelFragment<VM> {
    public View emptyView;
    public RecyclerView recyclerView;
    public View stubView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void initViews(View view, Bundle bundle) {
        this.emptyView = view.findViewById(R.id.noRecords);
        this.recyclerView = (RecyclerView) view.findViewById(2131362550);
    }

    /**
     * Shows the empty-list note when there is nothing to list.
     */
    public final void setEmpty(boolean empty) {
        // 0 and 8 are View.VISIBLE and View.GONE.
        this.emptyView.setVisibility(empty ? 0 : 8);
    }

    /**
     * true hides the note and shows the stub, inflating it on first use. false hides the note and
     * hides any stub already inflated.
     */
    public final void showStub(boolean z) {
        this.emptyView.setVisibility(View.GONE);
        if (z) {
            View view = this.stubView;
            // A ViewStub inflates only once, so the inflated view is kept and later calls only
            // change its visibility. Without a fragment view, nothing happens.
            if (view == null) {
                View view2 = getView();
                if (view2 != null) {
                    this.stubView = ((ViewStub) view2.findViewById(R.id.viewStub)).inflate();
                    return;
                }
                return;
            }
            view.setVisibility(View.VISIBLE);
            return;
        }
        View view3 = this.stubView;
        if (view3 != null) {
            view3.setVisibility(View.GONE);
        }
    }
}
