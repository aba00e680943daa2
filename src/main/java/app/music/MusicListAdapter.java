/*
 * Drives a song list in one of two modes. Mode 0 reads songs from a SongListLoader and shows each
 * song's download state; any other mode lists finished tasks from a DownloadManager. An optional
 * player header row sits just after data index headerPosition, and later rows map back to data
 * index position - 1. Row and control clicks reach actionListener with the data index and an
 * action code. getItemCount also rewrites headerPosition, dropping the header when it no longer
 * fits the data.
 */
package app.music;

import android.content.Context;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.DownloadManager;
import app.cache.SongListLoader;
import app.model.DownloadTask;
import app.model.MusicEntry;
import app.model.MusicItem;

import audio.util.AppSdkCore;

import com.dorvirix.musiclib.R;
import com.dorvirix.musiclib.view.MusicPlayer;

public final class MusicListAdapter extends RecyclerView.Adapter {
    /** The row action listener (a MusicActionListener): actions 0 preview, 1 download, 2 use, 3 check. */
    public Object actionListener;
    /**
     * Selects both the type of source and the row holder: 0 means SongListLoader with
     * FullMusicViewHolder, and any other value means DownloadManager with LocalMusicViewHolder.
     */
    public int mode;
    public Object source; // SongListLoader when mode is 0, DownloadManager otherwise
    public LayoutInflater inflater;
    /**
     * Data index after which the player header row appears; -2 means no header.
     */
    public int headerPosition;
    /**
     * The header's player view, created in onCreateViewHolder for view type 0 and used when a
     * header row is bound.
     */
    public MusicPlayer player;

    /**
     * Leaves mode at 0 and source and inflater null; whoever uses this constructor must set all
     * three before the list is shown.
     */
    public MusicListAdapter() {
        this.headerPosition = -2;
    }

    public MusicListAdapter(Context context, DownloadManager manager) {
        this();

        // Mode 1 is one of the "other" values that the switches route to DownloadManager.
        mode = 1;
        source = manager;
        inflater = LayoutInflater.from(context);
    }

    public MusicListAdapter(Context context, SongListLoader model) {
        this();
        mode = 0;
        source = model;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        int size;
        switch (mode) {
            case 0:
                // Mode 0 counts loaded songs; every other mode counts completed download tasks.
                size = ((SongListLoader) source).songs.size();
                break;
            default:
                size = ((DownloadManager) source).completedTasks.size();
                break;
        }
        int hPos = this.headerPosition;
        // A header position past the end of the data is cleared. For example, with 3 items,
        // headerPosition 3 becomes -2 and the count is 3, while headerPosition 2 gives 4 rows with
        // the header last at position 3.
        if (hPos >= size) {
            hPos = -2;
        }

        this.headerPosition = hPos;
        return size + (hPos < 0 ? 0 : 1);
    }

    /**
     * The header sits one row below its data index. With headerPosition 2, position 3 is the
     * header; with -2, no position matches, because positions are never -1.
     */
    @Override
    public final int getItemViewType(int position) {
        // 0: player header, 1: music row
        return headerPosition == position - 1 ? 0 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BaseMusicViewHolder holder = (BaseMusicViewHolder) viewHolder;
        // Type 1 rows are bound from the data source; type 0 is the header.
        int type = getItemViewType(position);
        if (1 == type) {
            int dataPos;
            // Rows after the header shift back by one. With headerPosition 2, position 2 still
            // shows data index 2, position 3 is the header, and position 4 shows index 3.
            if (headerPosition >= 0 && position > headerPosition) {
                dataPos = position - 1;
            } else {
                dataPos = position;
            }

            // Holds the entry actually bound. It stays null when nothing could be bound, and then
            // no row click listener is set, so any listener from the holder's earlier binding
            // remains.
            MusicEntry itemView = null;
            switch (mode) {
                default:
                    // A holder of the other mode's type is left unbound.
                    if (holder instanceof LocalMusicViewHolder) {
                        LocalMusicViewHolder myholder = (LocalMusicViewHolder) holder;

                        DownloadManager manager = (DownloadManager) source;
                        DownloadTask task = null;
                        // completedTasks is a SparseArray keyed by song id, so rows read tasks by
                        // index with valueAt, in ascending key order. Indexes outside 0 to size-1
                        // yield no task and leave the row unbound.
                        if (dataPos >= 0) {
                            SparseArray completedTasks = manager.completedTasks;
                            if (dataPos < completedTasks.size()) {
                                task = (DownloadTask) completedTasks.valueAt(dataPos);
                            }
                        }
                        if (task != null) {
                            myholder.nameView.setText(task.name);
                            myholder.durationView.setText(AppSdkCore.formatDuration(task.duration));
                            myholder.sizeView.setText(Formatter.formatFileSize(myholder.sizeView.getContext(), task.totalSize));
                            // The use view reports listener action 1, and the hidden checkbox
                            // reports action 2 through ItemClickListener.
                            final ItemClickListener itemClickListener = new ItemClickListener(this, dataPos, 0);
                            myholder.useView.setOnClickListener(itemClickListener);
                            final ItemClickListener itemClickListener2 = new ItemClickListener(this, dataPos, 1);
                            myholder.checkBoxView.setOnClickListener(itemClickListener2);
                            itemView = task;
                        }
                    }
                    break;
                case 0:
                    if (holder instanceof FullMusicViewHolder) {
                        FullMusicViewHolder myholder = (FullMusicViewHolder) holder;

                        SongListLoader model = (SongListLoader) source;
                        // A null song leaves this row unbound.
                        MusicItem song = model.getSong(dataPos);
                        if (song != null) {
                            myholder.nameView.setText(song.name);
                            myholder.durationView.setText(AppSdkCore.formatDuration(song.duration));
                            myholder.sizeView.setText(Formatter.formatFileSize(myholder.sizeView.getContext(), song.size));
                            // Download state comes from the shared DownloadManager.INSTANCE, not
                            // from the adapter's source. An active task with the song's id is
                            // preferred over a completed one.
                            DownloadManager manager = DownloadManager.INSTANCE;
                            int id = song.id;
                            DownloadTask task = (DownloadTask) manager.activeTasks.get(id);
                            SparseArray completedTasks = manager.completedTasks;
                            if (task == null) {
                                task = (DownloadTask) completedTasks.get(id);
                            }
                            int downloadStatus;
                            if (task == null) {
                                // With no task at all, the song counts as not downloaded.
                                downloadStatus = 0;
                            } else {
                                downloadStatus = task.state;
                            }
                            View progressView = myholder.progressView;
                            View downloadView = myholder.downloadView;
                            View checkBoxView = myholder.checkBoxView;
                            View useView = myholder.useView;
                            // status 0: not downloaded, 4: downloaded, otherwise downloading
                            if (downloadStatus == 0) {
                                // Not downloaded: only the download icon is shown.
                                useView.setClickable(false);
                                checkBoxView.setClickable(false);

                                downloadView.setClickable(true);
                                useView.setVisibility(View.INVISIBLE);
                                checkBoxView.setVisibility(View.INVISIBLE);

                                progressView.setVisibility(View.INVISIBLE);

                                downloadView.setVisibility(View.VISIBLE);
                            } else if (4 == downloadStatus) {
                                // Downloaded: only the use view is shown. The checkbox is marked
                                // clickable but stays invisible.
                                useView.setClickable(true);
                                checkBoxView.setClickable(true);

                                downloadView.setClickable(false);
                                useView.setVisibility(View.VISIBLE);
                                checkBoxView.setVisibility(View.INVISIBLE);

                                progressView.setVisibility(View.INVISIBLE);

                                downloadView.setVisibility(View.INVISIBLE);
                            } else {
                                // Any other state: every control is hidden and only the progress
                                // bar shows.
                                useView.setClickable(false);
                                checkBoxView.setClickable(false);

                                downloadView.setClickable(false);
                                useView.setVisibility(View.INVISIBLE);
                                checkBoxView.setVisibility(View.INVISIBLE);

                                progressView.setVisibility(View.VISIBLE);

                                downloadView.setVisibility(View.INVISIBLE);
                            }

                            // Listeners are attached in every state. Through ActionClickListener's
                            // shift, download reports action 1, use reports 2 and checkbox reports
                            // 3.
                            downloadView.setOnClickListener(new ActionClickListener(this, dataPos, 0));
                            useView.setOnClickListener(new ActionClickListener(this, dataPos, 1));
                            checkBoxView.setOnClickListener(new ActionClickListener(this, dataPos, 2));
                            // a downloaded song is opened through its finished task when there is one
                            if (4 != downloadStatus) {
                                itemView = song;
                            } else {
                                // Status 4 may also come from an active task, so the completed
                                // entry is looked up again, and the song itself is the fallback
                                // when none is found.
                                DownloadTask downloaded = (DownloadTask) completedTasks.get(id);
                                if (downloaded == null) {
                                    itemView = song;
                                } else {
                                    itemView = downloaded;
                                }
                            }
                        }

                    }
                    break;
            }
            if (itemView != null) {
                final int rowPos = dataPos;
                // The row click reports action 0 with the data index captured here, which already
                // accounts for the header shift. The listener is read when the click happens.
                holder.itemView.setOnClickListener(v -> {
                    if (actionListener != null) ((MusicActionListener) actionListener).onItemAction(v, rowPos, 0);
                });
            }
        } else {
            // Header rows call setData(null, 0) on player, the instance from the latest header
            // creation, so onCreateViewHolder must already have made one.
            player.setData(null, 0);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        BaseMusicViewHolder holder;
        if (type == 0) {
            // Each header holder builds a new MusicPlayer and stores it in player, replacing any
            // earlier instance.
            player = new MusicPlayer(parent.getContext());
            holder = new PlayerViewHolder(player);
        } else {
            View view;
            switch (mode) {
                // Both modes inflate the same row layout; non-zero modes wrap it in
                // LocalMusicViewHolder, which hides the download, progress and checkbox views.
                default:
                    view = inflater.inflate(R.layout.layout_main_music_list, parent, false);
                    holder = new LocalMusicViewHolder(view);
                    break;
                case 0:
                    view = inflater.inflate(R.layout.layout_main_music_list, parent, false);
                    holder = new FullMusicViewHolder(view);
                    break;
            }
        }
        return holder;
    }
}
