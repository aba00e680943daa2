/*
 * Plain holder for preview state with no logic: a queue list that starts empty, a currentData live
 * value, and resultList, currentSource and currentIndex fields that start null or zero.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

public class SpleeterPreviewVM extends BaseViewModel {

    public final ArrayList queue = new ArrayList();
    public final MutableLiveData currentData = new MutableLiveData();
    public ArrayList resultList;
    public SourceItem currentSource;

    public int currentIndex;

    public SpleeterPreviewVM(Application application) {
        super(application);
    }

}
