/*
 * Binds the presenter's conversations to rows built in code. Each row is a vertical layout with a
 * title line, which joins the category label and the creation date, and the conversation text
 * below it, capped at two lines. Items are read through getItems on every count and bind, so a
 * missing presenter or list shows as an empty list. A tap reports the holder's position at tap
 * time, not the position it was bound at.
 */
package chatlist;

import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.storage.ConversationPresenter;
import app.storage.StorageHelper;
import chat.ChatData;
import itemclick.OnItemClickListener;
import model.Conversation;

/**
 * The feedback threads (the presenter's items): category and date on top, the first message
 * below. A tap goes to listener with the row's position.
 */
public final class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {
    public ConversationPresenter presenter;
    public ChatData chatData;
    public StorageHelper storage;
    public OnItemClickListener listener;

    public List getItems() {
        // An empty list stands in for a null presenter or a null items list, so getItemCount
        // returns 0 instead of throwing.
        return presenter == null || presenter.items == null ? Collections.emptyList() : presenter.items;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for this screen, with half of it as vertical padding; at
        // density 3 that is 48 px on the sides and 24 px on top and bottom.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(parent.getContext());
        TextView content = new TextView(parent.getContext());
        content.setMaxLines(2);
        row.addView(title);
        row.addView(content);
        return new Holder(row, title, content);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Conversation conversation = (Conversation) getItems().get(position);
        // Without chatData, or for an unknown category, the label is empty and the title shows
        // only the date.
        String label = chatData == null ? "" : chatData.categoryLabel(conversation.category);
        // createTime is taken as epoch milliseconds and formatted in the device's date format.
        String date = DateFormat.getDateFormat(holder.itemView.getContext()).format(new Date(conversation.createTime));
        holder.title.setText(label.isEmpty() ? date : label + " · " + date);
        holder.content.setText(conversation.content);
        holder.itemView.setOnClickListener(v -> {
            // Read when the tap happens, so a row that has moved since binding reports its new
            // place; NO_POSITION, while the row is being removed, is ignored.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onItemClick(pos);
        });
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;

        Holder(View itemView, TextView title, TextView content) {
            super(itemView);
            this.title = title;
            this.content = content;
        }
    }
}
