package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import app.media2.AppConstants;

import app.media.source.AudioLibrary;

import app.task2.TaskHolder;

import android.app.Application;

import androidx.lifecycle.s_2;
import androidx.lifecycle.u_2;

import java.util.ArrayList;
import java.util.List;

import observer.ListObserver;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;

public class ResultFragmentVM extends BaseViewModel {

    public final u_2 resultData = new u_2();
    public boolean hasChanges;

    public ResultFragmentVM(Application application) {
        super(application);
        resultData.l(TaskHolder.instance.results, new ListObserver(this, 13));
    }

    public void delete(MediaItem musicFile) {
        s_2 data = resultData;
        List list = (List) data.d();
        // Does nothing when no result list has been published yet.
        if (list != null) {
            // The item leaves the shown list whether or not the file deletion succeeds.
            list.remove(musicFile);
            if (AppConstants.helper.delete(musicFile)) {
                AudioLibrary.INSTANCE.delete(musicFile.getPath());
            }
            // Publishes a new list object rather than the mutated one, so observers see a change.
            data.i(new ArrayList(list));
        }
    }

}
