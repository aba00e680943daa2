/*
 * Handles the media picker's two buttons: mode 0 closes the screen, and any other mode starts
 * processing of the items selected in the view model.
 */
package app.ui.listener;

import android.view.View;

import java.util.ArrayList;

import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectMediaActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SelectMediaVM;

public final class SelectMediaClickListener implements View.OnClickListener {
    public final int mode;
    public final SelectMediaActivity activity;

    public SelectMediaClickListener(SelectMediaActivity act, int mode) {
        this.mode = mode;
        this.activity = act;
    }

    @Override
    public final void onClick(View view) {
        SelectMediaActivity act = this.activity;
        if (mode != 0) {
            SelectMediaVM selectMediaVM = (SelectMediaVM) act.viewModel;
            ArrayList list = selectMediaVM.selectedItems;
            // With nothing selected, only a message is shown.
            if (list.isEmpty()) {
                TimeFormat.show(act, 2131886577);
            } else if (list.size() != 1 || selectMediaVM.canProceed(act, (SourceItem) list.get(0))) {
                selectMediaVM.dialogHelper.start(act, list);
            }
        } else {
            act.finish();
        }
    }
}
