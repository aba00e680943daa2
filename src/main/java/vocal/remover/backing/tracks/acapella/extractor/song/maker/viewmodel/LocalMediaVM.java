/*
 * Base for LocalAudioVM and LocalVideoVM: subclasses supply a library's items, group live data,
 * busy flag and reload, and setMediaGroup picks a group and republishes its items.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import observer.ListObserver;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaGroup;

public abstract class LocalMediaVM extends BaseViewModel {

    public final MutableLiveData groupData;
    public final MediatorLiveData itemsData = new MediatorLiveData();
    public MediaGroup mediaGroup;
    public List mediaItems;

    public LocalMediaVM(Application application) {
        super(application);
        // This calls the abstract getGroupData while the subclass is still being constructed, so
        // implementations must not rely on their own instance fields; groupData is assigned only
        // after this call.
        itemsData.addSource(getGroupData(), new ListObserver(this, 10));
        groupData = new MutableLiveData();
    }

    public abstract ArrayList getItems();

    public abstract MutableLiveData getGroupData();

    public abstract boolean isBusy();

    public abstract void reload();

    public final void setMediaGroup(MediaGroup mediaGroup) {
        this.mediaGroup = mediaGroup;
        if (mediaGroup == null) {
            mediaItems = null;
        } else {
            mediaItems = mediaGroup.getMediaItems();
        }
        groupData.setValue(mediaGroup);
        // itemsData always gets a fresh list, which is empty for a null group or null items.
        // Observers never see null, and later changes to the group's list do not reach the posted
        // copy.
        if (mediaItems == null) {
            itemsData.setValue(new ArrayList());
        } else {
            itemsData.setValue(new ArrayList(mediaItems));
        }
    }

}
