/*
 * Runs one of two actions on the preview activity: action 0 builds a bottom-sheet menu and shows
 * it at the track list, any other action exports and finishes.
 */
package app.ui.listener;

import app.listeners.BillingClientWrapper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SpleeterPreviewActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.SpleeterPreviewVM;

public final class MenuRunnable implements Runnable {
    public final int action;
    public final SpleeterPreviewActivity activity;

    public MenuRunnable(
            final SpleeterPreviewActivity activity,
            final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
        case 0:
            final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
            spleeterPreviewActivity.getClass();
            final BillingClientWrapper bottomSheetMenu = new BillingClientWrapper(spleeterPreviewActivity);
            // The track-toggle entry appears only when the view model holds more than one result;
            // the volume entry is added every time.
            if (((SpleeterPreviewVM)spleeterPreviewActivity.viewModel).resultList.size() > 1) {
                // These entries use the same ids, img_thumb and slider_value, that
                // PreviewListener.onItemAction tells apart.
                bottomSheetMenu.addItem("turn_track_state", R.id.img_thumb, R.string.label_track_toggle, 0);
            }
            bottomSheetMenu.addItem("adjust_volume", R.id.slider_value, R.string.label_track_volume, 1);
            bottomSheetMenu.show(spleeterPreviewActivity.trackList);
            break;

        default:
            this.activity.exportAndFinish();
        }
    }
}
