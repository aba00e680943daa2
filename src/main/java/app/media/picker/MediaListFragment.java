/*
 * Shared base for searchable, selectable media lists. observeViewModel fetches the activity-scoped
 * SelectMediaVM, builds the adapter that the subclass supplies, and rebinds all rows whenever that
 * view model's status changes. Subclasses supply the adapter, the layout manager, the menu and the
 * query handling. The options menu's search view passes text changes to a listener, and its close
 * listener clears the query through onQueryChanged.
 */
package app.media.picker;

import android.app.Activity;
import android.app.SearchManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SelectableAdapter;
import app.media2.PositionListener;
import app.ui.listener.ComponentHolder;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SelectMediaVM;

public abstract class MediaListFragment<T extends SourceItem, VM extends BaseViewModel> extends ListFragment<VM> {
    public SelectableAdapter adapter;
    public boolean optionsMenuReady;
    public SelectMediaVM viewModel2;

    public abstract SelectableAdapter createAdapter();

    public abstract RecyclerView.LayoutManager createLayoutManager();

    public abstract int getMenuResId();

    @Override
    public void observeViewModel() {
        // SelectMediaVM comes from the activity's store, so list fragments in the same activity
        // share one instance. With no activity nothing is wired and viewModel2 is not set.
        ViewModelStoreOwner activity = getActivity();
        if (activity != null) {
            SelectMediaVM selectMediaVM = (SelectMediaVM) new ViewModelProvider(activity.getViewModelStore(), new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(SelectMediaVM.class);
            this.viewModel2 = selectMediaVM;
            this.adapter = createAdapter();
            // In splitting mode the adapter gets a MediaListObserver as its filter, which accepts
            // items the shared view model already holds.
            if (selectMediaVM.splitting) {
                this.adapter.selectionMode = true;
                this.adapter.filter = new MediaListObserver(this);
            } else {
                this.adapter.selectionMode = false;
            }
            this.recyclerView.setLayoutManager(createLayoutManager());
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.itemListener = new PositionListener(6, this, activity);
            // This observer is tied to the view's lifecycle, so it ends with the view; each status
            // change rebinds every row.
            this.viewModel2.statusData.observe(getViewLifecycleOwner(), new MediaListObserver(this));
        }
    }

    public abstract void onQueryChanged(String str);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // The flag starts false so that a menu built before onResume is left untouched.
        this.optionsMenuReady = false;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Until onResume sets the flag the menu is not inflated. After that the menu is cleared
        // first, so repeated calls do not stack items.
        if (!this.optionsMenuReady) {
            return;
        }
        menu.clear();
        menuInflater.inflate(getMenuResId(), menu);
        Activity activity = getActivity();
        // A finishing or destroyed activity keeps the inflated menu but gets no search wiring.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        SearchManager searchManager = (SearchManager) activity.getSystemService("search");
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            searchView.setOnCloseListener(new MediaListObserver(this));
            searchView.setOnQueryTextListener(new ComponentHolder(this, 9));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.optionsMenuReady = true;
    }

    @Override
    public int getLayoutId() {
        return 2131558521;
    }
}
