/*
 * Handles three kinds of click on the audio preview screen, chosen by the mode passed at
 * construction. Mode 0 steps the view model's selection back one item and mode 1 steps it forward,
 * both wrapping around the ends of the list. Both then publish the newly selected SourceItem
 * through the view model's stateData, so whatever observes it reloads the preview. Any other mode
 * runs a playback action through CommonUtils.runAction.
 */
package app.ui.listener;

import android.view.View;

import java.util.List;

import app.dispatch.ActionRunnable;
import app.splitter.CommonUtils;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.AudioPreviewActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.AudioPreviewVM;

public final class AudioPreviewClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 is previous, 1 is next, and any other value triggers the
     * playback action.
     */
    public final int mode;

    public final AudioPreviewActivity activity;

    public AudioPreviewClickListener(AudioPreviewActivity audioPreviewActivity, int i) {
        this.mode = i;
        this.activity = audioPreviewActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BaseActivity baseActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i = AudioPreviewActivity.defaultIndex;
                AudioPreviewVM audioPreviewVM = (AudioPreviewVM) baseActivity.viewModel;
                // A selectedIndex of -1 means nothing is selected, so the click does nothing; a
                // null or empty list is ignored the same way.
                if (audioPreviewVM.selectedIndex != -1) {
                    List list = audioPreviewVM.items;
                    if (list != null && !list.isEmpty()) {
                        // Wraps to the last item: with 5 items and selectedIndex 0, i2 is -1, so
                        // the index becomes 4.
                        int i2 = audioPreviewVM.selectedIndex - 1;
                        if (i2 >= 0) {
                            audioPreviewVM.selectedIndex = i2;
                        } else {
                            audioPreviewVM.selectedIndex = audioPreviewVM.items.size() - 1;
                        }
                        SourceItem sourceItem = (SourceItem) audioPreviewVM.items.get(audioPreviewVM.selectedIndex);
                        // Publishing the item lets any observer of stateData rebind the screen to
                        // it; for example, AudioPreviewObserver.onChanged receives SourceItem
                        // values.
                        audioPreviewVM.stateData.setValue(sourceItem);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                int i3 = AudioPreviewActivity.defaultIndex;
                AudioPreviewVM audioPreviewVM2 = (AudioPreviewVM) baseActivity.viewModel;
                if (audioPreviewVM2.selectedIndex != -1) {
                    List list2 = audioPreviewVM2.items;
                    if (list2 != null && !list2.isEmpty()) {
                        int i4 = audioPreviewVM2.selectedIndex + 1;
                        // Wraps to the first item: with 5 items and selectedIndex 4, i4 is 5,
                        // which is not below 5, so the index becomes 0.
                        if (i4 < audioPreviewVM2.items.size()) {
                            audioPreviewVM2.selectedIndex = i4;
                        } else {
                            audioPreviewVM2.selectedIndex = 0;
                        }
                        SourceItem sourceItem2 = (SourceItem) audioPreviewVM2.items.get(audioPreviewVM2.selectedIndex);
                        audioPreviewVM2.stateData.setValue(sourceItem2);
                        return;
                    }
                    return;
                }
                return;
            default:
                int i5 = AudioPreviewActivity.defaultIndex;
                baseActivity.getClass();
                // Reached for every mode other than 0 and 1; the action is run under the key
                // "vremover_play_back" with an ActionRunnable built on the same activity.
                CommonUtils.runAction(baseActivity, "vremover_play_back", new ActionRunnable(baseActivity, 12));
                return;
        }
    }
}
