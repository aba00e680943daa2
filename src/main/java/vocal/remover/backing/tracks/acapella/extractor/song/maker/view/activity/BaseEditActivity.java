/*
 * Base for result screens: back presses go through MessageBuilder.showAdThenRun under the
 * "vremover_result" key, and each creation logs that key once the base setup has run.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.dispatch.ActionRunnable;

import app.splitter.MessageBuilder;

import android.os.Bundle;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public abstract class BaseEditActivity<VM extends BaseViewModel> extends BaseActivity<VM> {
    @Override
    public void onBackPressed() {
        MessageBuilder.showAdThenRun(this, "vremover_result", new ActionRunnable(this, 14));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageBuilder.analytics(this, "vremover_result");
    }
}
