/*
 * Follows TaskHolder.instance.resultsLive in resultData, through a ListObserver built with this
 * view model and 13, and deletes single results from that list and from disk.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import app.media2.AppConstants;

import app.media.source.AudioLibrary;

import app.task2.TaskHolder;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import observer.ListObserver;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;

public class ResultFragmentVM extends BaseViewModel {

    public final MediatorLiveData resultData = new MediatorLiveData();
    public boolean hasChanges;

    public ResultFragmentVM(Application application) {
        super(application);
        resultData.addSource(TaskHolder.instance.resultsLive, new ListObserver(this, 13));
    }

    public void delete(MediaItem musicFile) {
        LiveData data = resultData;
        List list = (List) data.getValue();
        // With no current value nothing happens, not even the file delete. Otherwise the entry
        // leaves the list even if the file delete fails, and a new copy of the list is set so
        // observers get a fresh instance.
        if (list != null) {
            list.remove(musicFile);
            if (AppConstants.helper.delete(musicFile)) {
                AudioLibrary.INSTANCE.delete(musicFile.getPath());
            }
            ((MutableLiveData) data).setValue(new ArrayList(list));
        }
    }

}
