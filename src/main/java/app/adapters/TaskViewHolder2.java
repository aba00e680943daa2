/*
 * Caches the views of one task row for TaskAdapter. The constructor looks up the four views both
 * layouts share, then either the view type 1 set or the view type 0 set; the fields of the other
 * set stay null, so code must check viewType before using them. Each holder also observes
 * TaskResultStore's LiveData for the given owner's lifecycle.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.CallbackDispatcher;
import tasks.TaskResultStore;

public final class TaskViewHolder2 extends RecyclerView.ViewHolder {
    /**
     * Rewritten on every bind to the id of the task the row currently shows.
     */
    public long taskId;
    public final int viewType;
    public final TextView titleText;
    public final TextView durationText;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public View actionButton;
    public View removeButton;
    public ImageView statusIcon;
    public View firstButton;
    public View secondButton;
    public View thirdButton;
    public View fourthButton;
    public View renameAnchor;
    public View deleteAnchor;
    public TextView dateText;
    public View expandButton;
    public View bottomDivider;
    public ConstraintLayout detailsLayout;
    public LinearLayout trackContainer;
    public ImageView typeIcon;
    public ImageView playIcon;
    public ImageView pauseIcon;
    public ImageView stopIcon;
    public ImageView deleteIcon;

    public TaskViewHolder2(View view, androidx.lifecycle.LifecycleOwner owner, int viewType) {
        super(view);
        this.viewType = viewType;
        titleText = view.findViewById(2131362787);
        durationText = view.findViewById(2131362753);
        statusText = view.findViewById(2131362782);
        progressBar = view.findViewById(2131362517);
        if (viewType == 1) {
            statusIcon = view.findViewById(2131362272);
            actionButton = view.findViewById(2131362098);
            removeButton = view.findViewById(2131362346);
            firstButton = view.findViewById(2131362240);
            secondButton = view.findViewById(2131362244);
            thirdButton = view.findViewById(2131362242);
            fourthButton = view.findViewById(2131362241);
            renameAnchor = view.findViewById(2131362266);
            deleteAnchor = view.findViewById(2131362243);
        } else {
            // Some ids are read into different fields per layout: the id behind renameAnchor
            // becomes bottomDivider here, and the one behind deleteAnchor becomes typeIcon.
            dateText = view.findViewById(2131362750);
            expandButton = view.findViewById(2131362237);
            bottomDivider = view.findViewById(2131362266);
            detailsLayout = view.findViewById(2131362033);
            trackContainer = view.findViewById(2131362220);
            typeIcon = view.findViewById(2131362243);
            playIcon = view.findViewById(2131362240);
            pauseIcon = view.findViewById(2131362241);
            stopIcon = view.findViewById(2131362244);
            deleteIcon = view.findViewById(2131362242);
        }
        ((androidx.lifecycle.LiveData) TaskResultStore.instance.liveData).observe(owner, new CallbackDispatcher(this, 26));
    }
}
