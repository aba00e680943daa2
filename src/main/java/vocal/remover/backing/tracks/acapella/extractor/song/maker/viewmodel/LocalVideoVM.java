/*
 * Binds LocalMediaVM to the shared VideoLibrary.INSTANCE. Items, group data, the loading flag and
 * reload all delegate to that singleton, which is why calling getGroupData from the superclass
 * constructor works here.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import app.media.source.VideoLibrary;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public class LocalVideoVM extends LocalMediaVM {

    public LocalVideoVM(Application application) {
        super(application);
    }

    @Override
    public final ArrayList getItems() {
        return VideoLibrary.INSTANCE.items;
    }

    @Override
    public final MutableLiveData getGroupData() {
        return VideoLibrary.INSTANCE.groups;
    }

    @Override
    public final boolean isBusy() {
        return VideoLibrary.INSTANCE.loading.get();
    }

    @Override
    public final void reload() {
        VideoLibrary.INSTANCE.load();
    }
}
