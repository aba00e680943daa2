/*
 * Shows one paged list of songs for the label and category stored in the fragment's arguments.
 * onCreateView builds a SongListLoader from those arguments, binds a MusicListAdapter to it,
 * resets the loader's paging state and loads the first page. It then registers with
 * DownloadManager's change listeners so queue changes redraw the list. MusicItemActionListener
 * handles both row actions and the preview launcher's results. The player is paused on hide or
 * stop and released on a background executor when the view is destroyed.
 */
package app.listeners;

import app.cache.DownloadManager;
import app.cache.QueueChangeListener;
import app.cache.SongListLoader;
import app.download2.AppExecutors;
import app.model.MusicCategory;
import app.model.MusicLabel;
import app.music.MusicListAdapter;
import app.player.listener.MusicPlayerRunnable;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvirix.musiclib.R;
import com.dorvirix.musiclib.view.MusicPlayer;

public class MusicListFragment extends BaseMusicFragment implements QueueChangeListener {

    public View loadingGroup;

    public RecyclerView recyclerView;

    public SongListLoader persenter;

    public MusicListAdapter adapter;

    public final ActivityResultLauncher previewLauncher;

    public MusicListFragment() {
        // Registered in the constructor because the activity result API requires it before
        // creation. The callback is a separate MusicItemActionListener from the one set on the
        // adapter in onCreateView, with the same owner.
        this.previewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MusicItemActionListener(this));
    }

    /**
     * The values go into the arguments Bundle, so the fragment can be recreated from them;
     * onCreateView reads back the label and category.
     */
    public static MusicListFragment newInstance(MusicLabel label, MusicCategory category,
                                                boolean isHomePage) {
        final MusicListFragment musicListFragment = new MusicListFragment();

        Bundle args = new Bundle();
        args.putParcelable("music_label", label);
        args.putParcelable("music_category", category);
        args.putBoolean("home_page", isHomePage);
        musicListFragment.setArguments(args);
        return musicListFragment;
    }

    @Override
    public final void onQueueChanged() {
        final MusicListAdapter listAdapter = this.adapter;

        // Redraws every row. Registration happens only after the adapter is set in onCreateView,
        // so it is non-null here.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_music_list, container, false);

        loadingGroup = view.findViewById(R.id.loadingGroup);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Requires arguments, so the fragment must be created through newInstance.
        Bundle args = getArguments();

        MusicLabel musicLabel = (MusicLabel) args.getParcelable("music_label");

        MusicCategory musicCategory = (MusicCategory) args.getParcelable("music_category");

        persenter = new SongListLoader(musicLabel, musicCategory);

        RecyclerView rv = this.recyclerView;

        rv.getContext();

        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        RecyclerView rv3= this.recyclerView;

        Context rvContext = rv3.getContext();
        SongListLoader loader = persenter;

        rv3.setAdapter(adapter = new MusicListAdapter(rvContext, loader));

        final SongListLoader presenter = persenter;

        // Paging restarts from page 0 with an empty song list and this fragment as the loading
        // view before the first page is requested.
        presenter.loadingView = this;
        presenter.totalCount = 0;
        presenter.pageIndex = 0;
        presenter.songs.clear();
        presenter.loadNextPage();

        /** setup action listeners **/
        adapter.actionListener = new MusicItemActionListener(this);

        /** register listener **/
        DownloadManager.INSTANCE.changeListeners.add(this);

        return view;
    }

    @Override
    public final void onDestroyView() {
        DownloadManager.INSTANCE.changeListeners.remove(this);
        super.onDestroyView();

        MusicPlayer player = adapter.player;
        if (player != null && player.mediaPlayer != null) {
            player.handler.removeCallbacks(player.progressRunnable);

            /** release the player off the main thread **/
            if (player.prepared) {
                // Cleared before the release is handed off, so the later pause checks, which
                // require prepared, skip this player.
                player.prepared = false;
                AppExecutors.INSTANCE.execute(new MusicPlayerRunnable(player, 0));
            }
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        if (hidden) {
            MusicListAdapter listAdapter = this.adapter;
            if (listAdapter != null) {
                MusicPlayer player = listAdapter.player;
                if (player != null) {
                    MediaPlayer mediaPlayer = player.mediaPlayer;
                    // Pauses only a prepared, playing player. The play button's click is tried
                    // first, and pause() runs directly only when performClick reports that no
                    // listener handled it.
                    if (mediaPlayer != null && player.prepared && mediaPlayer.isPlaying() && !player.playButton.performClick()) {
                        player.pause();
                    }
                }
            }
        }

    }

    @Override
    public final void onStop() {
        super.onStop();

        // Assumes onCreateView has run, since the adapter is read without a null check.
        MusicPlayer player = adapter.player;
        if (player != null) {
            MediaPlayer mediaPlayer = player.mediaPlayer;
            if (mediaPlayer != null && player.prepared && mediaPlayer.isPlaying() && !player.playButton.performClick()) {
                player.pause();
            }
        }

    }

}
