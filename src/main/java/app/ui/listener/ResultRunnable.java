/*
 * Deferred task for the result screen: mode 0 calls ActivityHelper.navigate with the activity and
 * two zero arguments, and any other mode finishes the activity.
 */
package app.ui.listener;

import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ResultActivity;

public final class ResultRunnable implements Runnable {

    public final int mode;

    public final ResultActivity activity;

    public ResultRunnable(ResultActivity resultActivity, int i) {
        this.mode = i;
        this.activity = resultActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ResultActivity resultActivity = this.activity;
        switch (this.mode) {
            case 0:
                resultActivity.getClass();
                ActivityHelper.navigate(resultActivity, 0, 0);
                return;
            default:
                resultActivity.finish();
                return;
        }
    }
}
