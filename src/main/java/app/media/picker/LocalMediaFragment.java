/*
 * Shared base for the local audio and video lists that adds an empty-state view, a group title and
 * search. observeViewModel calls onAttachActivity once the activity and viewModel2 exist. That
 * method hides emptyView2 and subscribes LocalMediaObserver to the item and group LiveData, and
 * the items observer later reveals emptyView2. Selecting a menu item reloads and resets the
 * empty-state views, and query changes go to the view model on the main executor.
 */
package app.media.picker;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import app.download2.AppExecutors;
import app.player.listener.ViewClickListener;
import app.ui.runnables.ViewDispatchTask;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.LocalMediaVM;

public abstract class LocalMediaFragment<VM extends LocalMediaVM> extends MediaListFragment<MediaItem, VM> {
    public View emptyView2;
    public TextView groupNameText;

    @Override
    public final void observeViewModel() {
        super.observeViewModel();
        FragmentActivity activity = getActivity();
        if (activity != null && this.viewModel2 != null) {
            this.onAttachActivity(activity);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_mymedia;
    }

    @Override
    public void initViews(View view, Bundle bundle) {
        super.initViews(view, bundle);
        groupNameText = (TextView) view.findViewById(2131362761);
        emptyView2 = view.findViewById(2131362348);
        Object notification_fragment = new ViewClickListener(this, 20);
        emptyView2.setOnClickListener((View.OnClickListener) notification_fragment);
        // Starts unclickable; LocalMediaObserver kind 0 enables it when items arrive, and a reload
        // disables it again.
        emptyView2.setClickable(false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        ((LocalMediaVM) viewModel).reload();
        emptyView.setVisibility(View.VISIBLE);
        View stub_view = this.stubView;
        if (stub_view != null) {
            stub_view.setVisibility(View.GONE);
        }
        emptyView2.setVisibility(View.INVISIBLE);
        emptyView2.setClickable(false);
        return true;
    }

    @Override
    public final int getMenuResId() {
        return R.menu.menu_search;
    }

    @Override
    public final void onQueryChanged(String query) {
        LocalMediaVM media_vm_1 = (LocalMediaVM) this.viewModel;
        // A query is dropped unless the view model reports busy and already has items; the
        // filtering runs as a ViewDispatchTask on the main executor.
        if (media_vm_1.isBusy()) {
            if (media_vm_1.mediaItems != null) {
                ViewDispatchTask dispatch_task = new ViewDispatchTask(5, media_vm_1, query);
                AppExecutors.mainThread.execute(dispatch_task);
            }
        }
    }

    public void onAttachActivity(FragmentActivity fragment_activity) {
        emptyView2.setVisibility(View.INVISIBLE);
        emptyView2.setClickable(false);
        // In splitting mode emptyView2 is raised by 100 dp, converted to pixels with the activity
        // and truncated to an int.
        if (viewModel2.splitting) {
            ((ConstraintLayout.LayoutParams) emptyView2.getLayoutParams()).bottomMargin = (int) TimeFormat.dpToPx(fragment_activity, 100f);
        }
        ((LocalMediaVM) viewModel).itemsData.observe(getViewLifecycleOwner(), new LocalMediaObserver(this, 0));
        ((LocalMediaVM) viewModel).groupData.observe(getViewLifecycleOwner(), new LocalMediaObserver(this, 1));
    }
}
