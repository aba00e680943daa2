/*
 * An activity with no layout that finishes itself as soon as its views would be initialized.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public class EmptyActivity extends BaseActivity<BaseViewModel> {
    @Override
    public final void initEvents() {
    }

    @Override
    public final int getLayoutId() {
        return 0;
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void initViews() {
        finish();
    }
}
