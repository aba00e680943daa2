/*
 * Shows the feedback conversation list in a RecyclerView fed by a ConversationPresenter that the
 * activity assembles by hand. The activity registers itself as a result listener and posts the
 * presenter's poll task on its handler, and each onResult refreshes the whole list. onStart posts
 * the poll again. onDestroy unregisters, clears all listeners and removes any pending poll.
 */
package com.dorvirix.feedbacklib.activity;

import ui.ActionClickListener;

import app.support.PollTask;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvirix.feedbacklib.R;

import java.util.ArrayList;

import chatlist.ChatAdapter;
import chat.ChatData;
import model.CategoryItem;

import app.feedback.TypedDispatcher;
import app.storage.ConversationPresenter;
import app.storage.ResultCallback;
import app.storage.StorageHelper;

public class ConversationActivity extends BaseActivity implements ResultCallback {

    public RecyclerView recyclerView;

    public ChatAdapter adapter;

    public ConversationPresenter presenter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ActionClickListener(this, 4));

        recyclerView = findViewById(R.id.recyclerView);
        ConversationPresenter conversationPresenter = new ConversationPresenter(0);
        // Handler() binds to the calling thread's looper, here the main thread, so posted polls
        // run there.
        conversationPresenter.handler = new Handler();
        conversationPresenter.pollTask = new PollTask(conversationPresenter, 27);
        conversationPresenter.items = new ArrayList<>();
        conversationPresenter.listeners = new ArrayList<>();
        presenter = conversationPresenter;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new ChatAdapter();
        adapter.presenter = presenter;
        final ChatData chatData = new ChatData();

        String[] categoryArray = getResources().getStringArray(R.array.feedback_category);
        ArrayList<CategoryItem> categories = new ArrayList<>(categoryArray.length);
        for (int i = 0; i < categoryArray.length; ++i) {
            CategoryItem item = new CategoryItem();
            // Ids start at 1, so a three-entry array yields categories 1, 2 and 3.
            item.id = i + 1;
            item.label = categoryArray[i];
            categories.add(item);
        }
        chatData.categories = categories;

        // Looked up by name, so a package without an app_name string gets 0 and an empty title.
        int titleResId = getResources().getIdentifier("app_name", "string", getPackageName());
        if (titleResId == 0) {
            chatData.title = "";
        } else {
            chatData.title = getString(titleResId);
        }

        adapter.chatData = chatData;
        adapter.storage = StorageHelper.getInstance();

        recyclerView.setAdapter(adapter);
        ((ArrayList) presenter.listeners).add(this);
        // (re)schedule the poll right away
        Handler handler = presenter.handler;
        PollTask pollTask = (PollTask) presenter.pollTask;
        // Removing first keeps a single pending poll. Both onCreate and the following onStart post
        // it, and without the removal two polls would queue.
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);

        adapter.listener = new TypedDispatcher(this, 2);
    }

    @Override
    public final void onDestroy() {
        ((ArrayList) presenter.listeners).remove(this);
        ConversationPresenter conversationPresenter = presenter;
        ((ArrayList) conversationPresenter.listeners).clear();
        conversationPresenter.handler.removeCallbacks((PollTask) conversationPresenter.pollTask);
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Polling is posted again each time the activity becomes visible.
        Handler handler = presenter.handler;
        PollTask pollTask = (PollTask) presenter.pollTask;
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);
    }

    @Override
    public final void onResult(Object data) {
        if (adapter != null) {
            // Any result redraws all rows; the data argument is not read.
            adapter.notifyDataSetChanged();
        }
    }

}
