/*
 * Binds TaskWithTracks rows in one of two layouts fixed per adapter by viewMode. Mode 1 gives view
 * type 1; any other mode gives view type 0, whose rows also list the task's tracks in an
 * expandable area. bindItem reads each task's state and failFlag, sets every view's visibility and
 * enabled state, and puts an integer action code in each tappable view's plain tag before wiring
 * it to the shared click handler. dispatchChildClick handles the expand toggle and the status icon
 * itself and forwards other clicks to the item listener. onMenuItemSelected turns a popup menu
 * choice into such a forward.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import app.core.MathUtils;
import app.download2.FileUtils;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;

public final class TaskAdapter extends BaseTaskAdapter {
    /**
     * A value of 1 gives every row view type 1 and any other value gives view type 0, so one
     * adapter never mixes the two layouts.
     */
    public final int viewMode;
    public final androidx.lifecycle.LifecycleOwner lifecycleOwner;
    /**
     * Created lazily in onCreateViewHolder and reused by bindItem to inflate track rows;
     * RecyclerView creates a holder before binding it, so the inflater is set by then.
     */
    public LayoutInflater inflater;
    public final DateFormat dateFormat;

    public TaskAdapter(androidx.lifecycle.LifecycleOwner owner, int viewMode) {
        super(new DiffCallback(13));
        // Style 3 is DateFormat.SHORT in the default locale.
        dateFormat = DateFormat.getDateInstance(3);
        lifecycleOwner = owner;
        this.viewMode = viewMode;
    }

    /**
     * One menu item id forwards as a click on renameAnchor, another as a click on deleteAnchor,
     * and any other id is ignored. The forward goes through this adapter's dispatchChildClick,
     * whose two id checks don't match these anchors, so it falls through to the item listener with
     * the row's position and item.
     */
    public static void onMenuItemSelected(TaskAdapter adapter, TaskViewHolder2 holder, int position, TaskWithTracks item, MenuItem menuItem) {
        adapter.getClass();
        int id = menuItem.getItemId();
        if (id == 2131361874) {
            adapter.dispatchChildClick(holder.renameAnchor, holder, position, item);
            return;
        }
        if (id == 2131361860) {
            adapter.dispatchChildClick(holder.deleteAnchor, holder, position, item);
        }
    }

    @Override // BaseTaskAdapter
    public final void bindItem(RecyclerView.ViewHolder holder, int pos) {
        TaskViewHolder2 holder2 = (TaskViewHolder2) holder;
        int viewType = holder2.viewType;
        TextView titleText = holder2.titleText;
        TextView durationText = holder2.durationText;
        TextView statusText = holder2.statusText;
        ProgressBar progressBar = holder2.progressBar;
        // State 10 is checked before failFlag, so a task in state 10 shows its buttons even when
        // failFlag is nonzero.
        if (viewType == 1) {
            TaskWithTracks item2 = (TaskWithTracks) getItem2(pos);
            SplitterTask task = item2.task;
            holder2.taskId = task.id;
            titleText.setText(task.title);
            durationText.setText(TimeFormat.formatDuration(task.duration));
            // Each bind resets the bar to 0 of 100; only the last branch shows it.
            progressBar.setProgress(0);
            progressBar.setMax(100);
            int state = task.getState();
            View removeButton = holder2.removeButton;
            View actionButton = holder2.actionButton;
            ImageView statusIcon = holder2.statusIcon;
            if (state == 10) {
                statusText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(2131231171);
                actionButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                // Action codes are 2 for firstButton, 5 for secondButton, 6 for thirdButton and 1
                // for fourthButton. These read the same view ids as the play, stop, delete and
                // pause icons of view type 0 and carry the codes those icons get in state 10.
                View removeView = holder2.firstButton;
                removeView.setTag(2);
                View row = holder2.secondButton;
                row.setTag(5);
                View vUnav = holder2.thirdButton;
                vUnav.setTag(6);
                View vMerge = holder2.fourthButton;
                vMerge.setTag(1);
                // statusIcon gets no tag here; dispatchChildClick recognises it by its id instead.
                bindClickListener(statusIcon, holder2);
                bindClickListener(removeView, holder2);
                bindClickListener(row, holder2);
                bindClickListener(vUnav, holder2);
                bindClickListener(vMerge, holder2);
                return;
            }
            else if (task.failFlag != 0) {
                actionButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(holder2.itemView.getResources().getColor(2131099802));
                int flag = task.failFlag;
                statusText.setText(flag != 1 ? flag != 7 ? 2131886598 : 2131886508 : 2131886218);
                int flag2 = task.failFlag;
                if (flag2 == 1 || flag2 == 7) {
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(2131231136);
                    bindClickListener(statusIcon, holder2);
                    return;
                }
                statusIcon.setVisibility(View.GONE);
                return;
            }
            else {
                statusIcon.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setTextColor(holder2.itemView.getResources().getColor(2131099801));
                int state2 = task.getState();
                statusText.setText(state2 != 1 ? state2 != 5 && state2 != 6 && state2 != 7 ? 2131886794 : 2131886595 : 2131886214);
                progressBar.setVisibility(View.VISIBLE);
                return;
            }
        }
        else {
            // Branch for view type 0, which also uses dateText, the details area, the track
            // container and four icon buttons.
            TaskWithTracks item = (TaskWithTracks) getItem2(pos);
            SplitterTask task2 = item.task;
            holder2.taskId = task2.id;
            titleText.setText(task2.title);
            durationText.setText(TimeFormat.formatDuration(task2.duration));
            Date date = new Date();
            String dateStr = this.dateFormat.format(date);
            TextView dateText = holder2.dateText;
            dateText.setText(dateStr);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            // INVISIBLE keeps the bar's space in the layout, unlike GONE.
            progressBar.setVisibility(View.INVISIBLE);
            int state3 = task2.getState();
            View detailsLayout = holder2.detailsLayout;
            View expandButton = holder2.expandButton;
            View bottomDivider = holder2.bottomDivider;
            ImageView deleteIcon = holder2.deleteIcon;
            ImageView stopIcon = holder2.stopIcon;
            ImageView pauseIcon = holder2.pauseIcon;
            ImageView playIcon = holder2.playIcon;
            // Each button's tag holds the action code passed on with its click
            int nextTag = 2;
            // The branches below fill these values. After them, showPlay and showPause decide
            // whether the play and pause icons appear, carrying codes nextTag and tag and images
            // icon1 and icon2.
            int textRes;
            int icon1;
            int icon2;
            int tag;
            int showPlay;
            int showPause;
            // State 10 enables the row, shows stop with code 5, delete with code 6, the divider
            // and the details area, and rebuilds the track list.
            if (state3 == 10) {
                titleText.setEnabled(true);
                durationText.setEnabled(true);
                dateText.setEnabled(true);
                expandButton.setEnabled(true);
                bottomDivider.setEnabled(true);
                stopIcon.setEnabled(true);
                stopIcon.setVisibility(View.VISIBLE);
                stopIcon.setTag(5);
                deleteIcon.setEnabled(true);
                deleteIcon.setVisibility(View.VISIBLE);
                deleteIcon.setTag(6);
                bottomDivider.setVisibility(View.VISIBLE);
                detailsLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                List<TaskTrack> tracks = item.tracks;
                // With no tracks the container is emptied, so no children from an earlier bind
                // stay.
                if (!tracks.isEmpty()) {
                    // Child rows are reused, and only the difference between the track count and
                    // the current children is inflated or removed. With 1 child and 3 tracks, diff
                    // is 2 and two rows are inflated; with 3 children and 1 track, diff is -2 and
                    // indexes 2 then 1 are removed.
                    int trackCount = tracks.size();
                    LinearLayout container = holder2.trackContainer;
                    int diff = trackCount - container.getChildCount();
                    if (diff > 0) {
                        for (int i = 0; i < diff; i++) {
                            View child = inflater.inflate(2131558569, container, false);
                            TrackViewHolder trackHolder = new TrackViewHolder();
                            trackHolder.root = child;
                            trackHolder.typeIcon = child.findViewById(2131362280);
                            trackHolder.actionButton = child.findViewById(2131362274);
                            trackHolder.nameText = child.findViewById(2131362788);
                            // The TrackViewHolder goes under a keyed tag, so the plain tag stays
                            // free for the track index set below.
                            child.setTag(2131362227, trackHolder);
                            container.addView(child);
                        }
                    }
                    else if (diff < 0) {
                        // Removing from the end keeps the indexes still to be visited valid while
                        // the loop runs.
                        for (int i = container.getChildCount() - 1; i >= trackCount; i--) {
                            container.removeViewAt(i);
                        }
                    }
                    // Every child is rebound, reused ones included, so names, type icons and
                    // indexes follow the current track order.
                    for (int i = 0; i < trackCount; i++) {
                        TrackViewHolder trackHolder = (TrackViewHolder) container.getChildAt(i).getTag(2131362227);
                        TaskTrack track = tracks.get(i);
                        trackHolder.nameText.setText(FileUtils.getFileNameWithoutExtension(track.getPath()));
                        View root = trackHolder.root;
                        // The root and the action button both carry the track's index as their
                        // plain tag in place of an action code.
                        root.setTag(Integer.valueOf(i));
                        bindClickListener(root, holder2);
                        View actionView = trackHolder.actionButton;
                        actionView.setTag(Integer.valueOf(i));
                        bindClickListener(actionView, holder2);
                        MathUtils.applyType(trackHolder.typeIcon, track.type);
                    }
                } else {
                    holder2.trackContainer.removeAllViews();
                }
                // Play gets code 2 with icon1 and pause gets code 1 with icon2, and both are
                // shown.
                textRes = 2131886233;
                icon1 = 2131231188;
                icon2 = 2131231179;
                tag = 1;
                showPlay = 1;
                showPause = 1;
            }
            else {
                titleText.setEnabled(false);
                durationText.setEnabled(false);
                dateText.setEnabled(false);
                expandButton.setEnabled(false);
                bottomDivider.setEnabled(false);
                bottomDivider.setVisibility(View.INVISIBLE);
                stopIcon.setEnabled(false);
                stopIcon.setVisibility(View.INVISIBLE);
                deleteIcon.setEnabled(false);
                deleteIcon.setVisibility(View.INVISIBLE);
                detailsLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                // For flags 1 and 7, play shows with code 4 and pause with code 3, each with its
                // own image; for any other flag, both are hidden.
                if (task2.failFlag != 0) {
                    progressBar.setVisibility(View.INVISIBLE);
                    statusText.setTextColor(holder2.itemView.getResources().getColor(2131099802));
                    int flag3 = task2.failFlag;
                    if (flag3 != 1) {
                        if (flag3 != 7) {
                            tag = 1;
                            textRes = 2131886598;
                            icon1 = 2131231188;
                            icon2 = 2131231179;
                            showPlay = 0;
                            showPause = 0;
                        } else {
                            icon1 = 2131231172;
                            showPause = 1;
                            tag = 3;
                            textRes = 2131886508;
                            icon2 = 2131231136;
                            nextTag = 4;
                            showPlay = 1;
                        }
                    } else {
                        icon1 = 2131231172;
                        showPause = 1;
                        tag = 3;
                        textRes = 2131886218;
                        icon2 = 2131231136;
                        nextTag = 4;
                        showPlay = 1;
                    }
                } else {
                    // Not failed: both icons stay hidden. The text follows getState as in view
                    // type 1, with one string for 1, one for 5, 6 or 7, and one for any other
                    // state.
                    statusText.setTextColor(holder2.itemView.getResources().getColor(2131099801));
                    playIcon.setEnabled(false);
                    pauseIcon.setEnabled(false);
                    playIcon.setVisibility(View.INVISIBLE);
                    pauseIcon.setVisibility(View.INVISIBLE);
                    int state4 = task2.getState();
                    if (state4 != 1) {
                        if (state4 != 5 && state4 != 6 && state4 != 7) {
                            textRes = 2131886794;
                            icon1 = 2131231188;
                            icon2 = 2131231179;
                            tag = 1;
                        } else {
                            icon1 = 2131231188;
                            icon2 = 2131231179;
                            tag = 1;
                            textRes = 2131886595;
                        }
                    } else {
                        icon1 = 2131231188;
                        icon2 = 2131231179;
                        tag = 1;
                        textRes = 2131886214;
                    }
                    showPlay = 0;
                    showPause = 0;
                }
            }
            // Every branch above reaches this point, so each must set textRes, both images and
            // both codes.
            statusText.setText(textRes);
            if (showPlay != 0) {
                playIcon.setEnabled(true);
                playIcon.setVisibility(View.VISIBLE);
                // Example: flag 7 gives showPlay 1 and nextTag 4, so play carries code 4; state 10
                // leaves nextTag at 2.
                playIcon.setTag(Integer.valueOf(nextTag));
                playIcon.setImageResource(icon1);
            } else {
                playIcon.setEnabled(false);
                playIcon.setVisibility(View.INVISIBLE);
            }
            if (showPause != 0) {
                pauseIcon.setEnabled(true);
                pauseIcon.setVisibility(View.VISIBLE);
                pauseIcon.setTag(Integer.valueOf(tag));
                pauseIcon.setImageResource(icon2);
            } else {
                pauseIcon.setEnabled(false);
                pauseIcon.setVisibility(View.INVISIBLE);
            }
            // Listeners are set on every bind, even on hidden or disabled views; those views take
            // no taps, so no state check is needed here.
            bindClickListener(expandButton, holder2);
            bindClickListener(bottomDivider, holder2);
            bindClickListener(holder2.typeIcon, holder2);
            bindClickListener(playIcon, holder2);
            bindClickListener(pauseIcon, holder2);
            bindClickListener(stopIcon, holder2);
            bindClickListener(deleteIcon, holder2);
        }
    }

    @Override // BaseTaskAdapter
    public final void dispatchChildClick(View view, RecyclerView.ViewHolder vh, int pos, Object value) {
        TaskViewHolder2 holder = (TaskViewHolder2) vh;
        TaskWithTracks item = (TaskWithTracks) value;
        if (view.getId() == 2131362237) {
            int v1 = holder.detailsLayout.getVisibility();
            ConstraintLayout layout = holder.detailsLayout;
            // Visibility 0 is View.VISIBLE. An open area collapses and the arrow turns to 90
            // degrees; a closed one opens and turns to 270 degrees.
            if (v1 == 0) {
                layout.setVisibility(View.GONE);
                view.setRotation(90.0f);
            } else {
                layout.setVisibility(View.VISIBLE);
                view.setRotation(270.0f);
            }
            return;
        }
        if (view.getId() == 2131362272) {
            SplitterTask task = item.task;
            if (task.getState() == 10) {
                // A new PopupMenu is built on every tap, bound to this row's holder, position and
                // item.
                PopupMenu wrapper = new PopupMenu(view.getContext(), view);
                wrapper.inflate(2131623949);
                wrapper.setOnMenuItemClickListener(new TaskMenuListener(this, holder, pos, item));
                // The menu is only opened when it is not already showing.
                wrapper.show();
                return;
            }
            int failFlag = task.failFlag;
            // For flags 1 and 7, the click is re-sent as fourthButton with code 3, the code the
            // pause icon of view type 0 carries for these flags. It calls super directly, so it
            // skips this override's id checks. Other flags do nothing.
            if (failFlag == 1 || failFlag == 7) {
                holder.fourthButton.setTag(3);
                super.dispatchChildClick(holder.fourthButton, holder, pos, item);
            }
            return;
        }
        super.dispatchChildClick(view, holder, pos, item);
    }

    @Override
    public final int getItemViewType(int position) {
        return viewMode != 1 ? 0 : 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // Each view type inflates its own layout, and the holder then looks up the views that
        // match that type.
        int layout = viewType == 1 ? 2131558568 : 2131558567;
        View view = inflater.inflate(layout, parent, false);
        // Each new holder registers its own LiveData observer, tied to lifecycleOwner.
        return new TaskViewHolder2(view, lifecycleOwner, viewType);
    }
}
