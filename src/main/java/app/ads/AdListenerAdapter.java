/*
 * Adapts ad SDK callbacks to three fixed reactions chosen by kind, so one class can serve several
 * screens. Kind 0 treats action as a Runnable and target as a placement name, running the action
 * and recording the placement once a show is rejected or a load completes. Kind 1 treats target as
 * an ActivityHolder and action as a banner container, showing a banner when the ad is ready. Kind
 * 2 treats target as a ResultActivity and runs the Runnable on rejection or load completion.
 */
package app.ads;

import android.view.View;
import android.widget.FrameLayout;

import app.chord.view.ActivityHolder;
import app.splitter.CloseableKt;

import com.dorvirix.mediation.sdk.distribution.AdAdapter;
import com.dorvirix.mediation.sdk.distribution.AdLog;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ResultActivity;

public final class AdListenerAdapter extends AdLog {

    public final int kind;
    public final Object target;
    public final Object action;

    public AdListenerAdapter(int kind,Object target,Object action) {
        this.kind=kind;
        this.target=target;
        this.action=action;
    }

    /**
     * Always builds a kind 0 listener, so target must be the placement name that is later cast to
     * String.
     */
    public AdListenerAdapter(Runnable action,String target) {
        this.kind=0;
        this.action=action;
        this.target=target;
    }

    @Override
    public void onShowRejected(AdAdapter adNetwork) {
        switch (kind) {
            case 0:
                ((Runnable)action).run();
                CloseableKt.recordPlacement((String)target);
                break;
            case 2:
                ((Runnable)action).run();
                break;

        }
    }

    @Override
    public void onAdShown() {
        switch (kind) {
            case 2:
                // View.INVISIBLE hides the view but keeps its layout space, so the screen does not
                // shift while the ad is shown.
                View targetView = ((ResultActivity) target).targetView;
                if (targetView != null) targetView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onLoadComplete(boolean shouldShow) {
        switch (kind) {
            case 0:
                ((Runnable)action).run();
                CloseableKt.recordPlacement((String)target);
                break;
            case 2:
                ((Runnable)action).run();
                break;
            default:
                // Only kind 1 reaches the base handling here; kinds 0 and 2 replace it entirely.
                super.onLoadComplete(shouldShow);

        }
    }

    @Override
    public void onAdReady() {
        switch (kind) {
            case 1:
                ActivityHolder holder=(ActivityHolder)target;
                CloseableKt.showBanner(holder.activity, (FrameLayout) action, "vremover_play_back");
                break;
        }

    }


}
