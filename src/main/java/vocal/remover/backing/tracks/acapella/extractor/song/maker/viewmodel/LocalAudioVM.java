/*
 * Binds LocalMediaVM to the shared AudioLibrary.INSTANCE: items, group data, the loading flag and
 * reload all go straight to it, so every instance sees the same library state. getGroupData reads
 * only the singleton, which matters because the superclass constructor calls it.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import app.media.source.AudioLibrary;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public class LocalAudioVM extends LocalMediaVM {

    public LocalAudioVM(Application application) {
        super(application);
    }

    @Override
    public final ArrayList getItems() {
        return AudioLibrary.INSTANCE.items;
    }

    @Override
    public final MutableLiveData getGroupData() {
        return AudioLibrary.INSTANCE.groups;
    }

    @Override
    public final boolean isBusy() {
        return AudioLibrary.INSTANCE.loading.get();
    }

    @Override
    public final void reload() {
        AudioLibrary.INSTANCE.load();
    }

}
