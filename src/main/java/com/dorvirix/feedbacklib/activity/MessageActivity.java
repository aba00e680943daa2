/*
 * Shows one feedback thread from the Intent extra "conversation" and finishes at once if the extra
 * is missing. The views are built in code: the thread's first message, a list that fills the
 * remaining space, and a "+" button. The MessageStore fetches the thread and calls back onResult,
 * which redraws the list. MessageAdapter reads the store's message list directly, so it needs no
 * copy of the data. Picture results go from onActivityResult to a StorageHelper that is created on
 * the first "+" tap.
 */
package com.dorvirix.feedbacklib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.storage.MessageStore;
import app.storage.ResultCallback;
import app.storage.StorageHelper;
import feedback.listener.MessageImageListener;
import model.Conversation;
import model.FeedbackMessage;

/**
 * One feedback thread (extra "conversation"): its first message and the messages of the thread,
 * refreshed by the message store; "add picture" appends a picture to the thread.
 */
public class MessageActivity extends BaseActivity implements ResultCallback {
    public Conversation conversation;
    public MessageStore messageStore;
    public StorageHelper imagePicker;
    public RecyclerView recyclerView;
    public MessageAdapter adapter;
    public MessageImageListener imageListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        if (conversation == null) {
            finish();
            return;
        }
        // 16dp in pixels for the current density; at density 2.0 this gives 32, and the cast drops
        // any fraction.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView first = new TextView(this);
        first.setText(conversation.content);
        root.addView(first);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A height of 0 with weight 1 gives the list all the vertical space left between the first
        // message and the button.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button addPicture = new Button(this);
        addPicture.setText("+");
        root.addView(addPicture);
        setContentView(root);

        // The adapter reads this listener when a picture row is tapped, so it must be set before
        // any row can be bound.
        imageListener = new MessageImageListener(this);
        messageStore = new MessageStore(this, conversation);
        // Registered so that store results reach onResult; onDestroy removes it again.
        messageStore.listeners.add(this);
        // The store must exist first, because the adapter reads activity.messageStore for every
        // count and bind.
        adapter = new MessageAdapter(this);
        recyclerView.setAdapter(adapter);
        addPicture.setOnClickListener(v -> {
            // The helper is made on the first tap and then reused, so onActivityResult forwards
            // nothing until it exists.
            if (imagePicker == null) {
                imagePicker = new StorageHelper(this);
                imagePicker.listener = imageListener;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
        });
        // Called last so the adapter is already attached when results arrive and onResult can
        // redraw the list.
        messageStore.refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The store is null when onCreate finished early for a missing conversation.
        if (messageStore != null) {
            messageStore.listeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResult(Object data) {
        // This guards against a result that arrives before the adapter is set.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The thread's messages: text as is, pictures as a tappable line that opens the preview. */
    public static final class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final MessageActivity activity;

        MessageAdapter(MessageActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns an empty list while the store or its message list is null, so the list then
         * shows no rows.
         */
        List messages() {
            MessageStore store = activity.messageStore;
            return store == null || store.messages == null ? Collections.emptyList() : store.messages;
        }

        @Override
        public int getItemCount() {
            return messages().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The cast expects every entry of the store's list to be a FeedbackMessage.
            FeedbackMessage message = (FeedbackMessage) messages().get(position);
            TextView view = (TextView) holder.itemView;
            // message.time is read as epoch milliseconds and formatted with the device's 12- or
            // 24-hour setting.
            String time = DateFormat.getTimeFormat(view.getContext()).format(new Date(message.time));
            if (message.type == 1) {
                view.setText(time + "  [picture]");
                // The position is read at tap time, not at bind time, so it stays right after the
                // list changes; it is -1 if the row has left the adapter.
                view.setOnClickListener(v -> activity.imageListener.onProgress(holder.getAdapterPosition()));
            } else {
                view.setText(time + "  " + message.content);
                // A recycled view may still carry a picture row's click listener, so a text row
                // clears it.
                view.setOnClickListener(null);
            }
        }
    }
}
