/*
 * Base for list adapters where every bound row's root view and chosen child views share one click
 * handler. Subclasses fill each row in bindItem, and child clicks reach an optional
 * OnItemActionListener through dispatchChildClick. The DiffUtil callback given to the constructor
 * decides which list updates rebind rows.
 */
package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.player.listener.ViewClickListener;

public abstract class BaseTaskAdapter extends ListAdapter {
    /**
     * Created once per adapter and shared by every view passed to bindClickListener.
     */
    public final ViewClickListener clickHandler = new ViewClickListener(this, 15);
    public OnItemActionListener itemListener;
    public Object pendingCallback;

    public BaseTaskAdapter(DiffUtil.ItemCallback diff) {
        super(diff);
    }

    public final void bindClickListener(View view, RecyclerView.ViewHolder holder) {
        // The holder goes under a keyed tag, which leaves the plain tag free for the action code
        // or index that subclasses set.
        view.setTag(2131362040, holder);
        view.setOnClickListener(clickHandler);
    }

    /**
     * The item at position, as the list adapter holds it; row kinds may map positions first.
     */
    public Object getItem2(int position) {
        return getItem(position);
    }

    /** Shows a copy of items, so later changes to the caller's list don't reach the adapter. */
    public void setItems(java.util.List items) {
        submitList(items == null ? null : new java.util.ArrayList(items));
    }

    /**
     * Runs after the row's root view is wired, so subclasses only need to wire child views.
     */
    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    /**
     * While itemListener is null, child clicks are dropped.
     */
    public void dispatchChildClick(View view, RecyclerView.ViewHolder holder, int index, Object value) {
        OnItemActionListener listener = itemListener;
        if (listener != null) {
            listener.onItemAction(view, index, value);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindClickListener(holder.itemView, holder);
        bindItem(holder, position);
        if (pendingCallback != null) {
            getItemCount();
            ((ListItemCallback) pendingCallback).onItemsBound();
        }
    }
}
