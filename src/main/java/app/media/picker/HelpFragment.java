/*
 * Help screen with no view model: observing and view-model creation do nothing, and initViews only
 * attaches one click listener.
 */
package app.media.picker;

import android.os.Bundle;
import android.view.View;

import app.player.listener.ViewClickListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public class HelpFragment extends ViewModelFragment<BaseViewModel> {

    @Override
    public final void observeViewModel() {
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_help;
    }

    @Override
    public final void initViews(View view, Bundle bundle) {
        // This is the only view the fragment makes clickable; the listener of kind 19 holds the
        // fragment so its action can reach it.
        view.findViewById(2131361992).setOnClickListener(new ViewClickListener(this, 19));
    }

    @Override
    public final void createViewModel() {
    }
}
