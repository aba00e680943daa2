/*
 * List fragment that, once its view exists, watches the global audio LiveData for the lifetime of
 * that view and reacts through a CallbackAdapter.
 */
package app.media.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.media2.Globals;
import app.subtitle.cea608.CallbackAdapter;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public abstract class ObservingFragment<VM extends BaseViewModel> extends ListFragment<VM> {
    public View rootView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        ((androidx.lifecycle.LiveData) Globals.instance.audioLiveData).observe(getViewLifecycleOwner(), new CallbackAdapter(this, 1));
        return onCreateView;
    }
}
