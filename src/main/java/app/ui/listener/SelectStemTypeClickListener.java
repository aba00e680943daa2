/*
 * Handles clicks on the stem-type screen: mode 0 confirms the chosen stem type, and any other mode
 * closes the screen. Confirming needs a non-empty item list and a selected type. One item opens a
 * preview screen. Several items are queued as a batch on the shared split session, and the task
 * list is opened.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import java.util.List;

import app.task2.SplitSession;
import app.task2.TaskHolder;
import app.task2.TaskRunnable;
import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectStemTypeActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SpleeterPreviewActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SelectStemTypeVM;

public final class SelectStemTypeClickListener implements View.OnClickListener {
    public final int mode;
    public final SelectStemTypeActivity activity;

    public SelectStemTypeClickListener(SelectStemTypeActivity act, int mode) {
        this.mode = mode;
        this.activity = act;
    }

    @Override
    public final void onClick(View view) {
        SelectStemTypeActivity act = this.activity;
        if (mode != 0) {
            act.finish();
            return;
        }
        SelectStemTypeVM selectStemTypeVM = (SelectStemTypeVM) act.viewModel;
        List list = selectStemTypeVM.typeList;
        // With no items or no selected type, the click does nothing.
        if (list != null && !list.isEmpty() && selectStemTypeVM.selectedType != null) {
            if (selectStemTypeVM.typeList.size() == 1) {
                // A single item goes straight to the preview screen
                SourceItem item = (SourceItem) selectStemTypeVM.typeList.get(0);
                int stemType = selectStemTypeVM.selectedType.stemType;
                Intent intent = new Intent(act, SpleeterPreviewActivity.class);
                // Passing the item as an extra requires SourceItem to be Parcelable or
                // Serializable.
                intent.putExtra("k_data", item);
                intent.putExtra("k_task_type", stemType);
                act.startActivity(intent);
            } else {
                SplitSession splitSession = TaskHolder.instance;
                List items = selectStemTypeVM.typeList;
                int stemType = selectStemTypeVM.selectedType.stemType;
                splitSession.getClass();
                // The batch is sized by the item count and its index starts at 1. A TaskRunnable
                // carrying the items and stem type is handed to runWhenStorageFree.
                if (items != null && !items.isEmpty()) {
                    splitSession.startForList(items, ".aac", items.size());
                    splitSession.index = 1;
                    splitSession.runWhenStorageFree(new TaskRunnable(splitSession, items, stemType, 0));
                }
                ActivityHelper.openTaskList(act);
            }
        }
    }
}
