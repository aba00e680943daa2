/*
 * Shows a song list backed by the shared DownloadManager store, with the loading indicator hidden
 * at once because nothing is fetched here. onCreateView binds a MusicListAdapter to that store and
 * registers this fragment as a finish listener, so each finished download redraws the list. The
 * adapter's player is paused when the fragment is hidden or stopped, and released on a background
 * executor when the view is destroyed. The preview launcher is registered in the constructor,
 * which the activity result API requires to happen before the fragment is created.
 */
package app.listeners;

import app.cache.DownloadFinishListener;
import app.cache.DownloadManager;
import app.download2.AppExecutors;
import app.model.DownloadTask;
import app.music.MusicListAdapter;
import app.player.listener.MusicPlayerRunnable;
import callbacks.ActivityResultHandler;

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

public class MusicFeedFragment extends BaseMusicFragment implements DownloadFinishListener {

    public RecyclerView recyclerView;


    public MusicListAdapter adapter;

    /**
     * Set to DownloadManager.INSTANCE in onCreateView before the adapter is built from it.
     */
    public DownloadManager dataStore;

    public final ActivityResultLauncher previewLauncher;


    public MusicFeedFragment() {
        this.previewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (androidx.activity.result.ActivityResultCallback) new ActivityResultHandler(2));

    }


    @Override
    public final void onDownloaded(DownloadTask downloadTask) {
        // Redraws every row; the finished task is not used to find a single row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_music_list, container, false);

        view.findViewById(R.id.loadingGroup).setVisibility(View.GONE);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView = list;

        // Must be assigned before the adapter is built, which reads the store through this field.
        dataStore = DownloadManager.INSTANCE;

        list.getContext();
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        RecyclerView rv = this.recyclerView;
        Context rvContext = rv.getContext();
        DownloadManager store = this.dataStore;

        rv.setAdapter(adapter = new MusicListAdapter(rvContext, store));

        // Paired with the removal in onDestroyView; otherwise the singleton store would keep
        // notifying this fragment after its view and adapter are gone.
        this.dataStore.finishListeners.add(this);
        adapter.actionListener = new CallbackDispatcher(this,0);

        return view;
    }

    @Override
    public final void onDestroyView() {
        DownloadManager.INSTANCE.finishListeners.remove(this);
        super.onDestroyView();

        MusicPlayer player = adapter.player;
        if (player != null && player.mediaPlayer != null) {
            // Stops pending progress updates on the player's handler before the player is
            // released.
            player.handler.removeCallbacks(player.progressRunnable);

            /** release the player off the main thread **/
            if (player.prepared) {
                // Cleared before the hand-off so the pause checks in onHiddenChanged and onStop,
                // which require prepared, skip a player that is being released.
                player.prepared = false;
                AppExecutors.INSTANCE.execute(new MusicPlayerRunnable(player, 0));
            }
        }
    }


    @Override
    public final void onHiddenChanged(boolean hidden) {
        // Only hiding is handled; showing the fragment again does not resume playback.
        if (hidden) {
            MusicListAdapter listAdapter = this.adapter;
            if (listAdapter != null) {
                MusicPlayer player = listAdapter.player;
                if (player != null) {
                    MediaPlayer mediaPlayer = player.mediaPlayer;
                    // Playback must exist, be prepared and be playing. The play button's click is
                    // tried first, and pause() is called directly only when performClick returns
                    // false, meaning no click listener handled it.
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

        // Reads the adapter without a null check, so this assumes onCreateView has already run.
        MusicPlayer player = adapter.player;
        if (player != null) {
            MediaPlayer mediaPlayer = player.mediaPlayer;
            if (mediaPlayer != null && player.prepared && mediaPlayer.isPlaying() && !player.playButton.performClick()) {
                player.pause();
            }
        }

    }
}
