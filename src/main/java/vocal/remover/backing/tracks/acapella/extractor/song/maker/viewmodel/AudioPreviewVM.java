package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;

import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

/**
 * Holds preview playback state. muted starts false; the other fields start null, zero or false.
 */
public class AudioPreviewVM extends BaseViewModel {

    public List items;
    public int selectedIndex;
    public SourceItem selectedSource;
    public boolean muted = false;
    public boolean playing;
    // Set when opening the file brought up the splash first; the next pause is then skipped.
    public boolean splashShown;
    public final MediatorLiveData stateData = new MediatorLiveData();

    public AudioPreviewVM(Application application) {
        super(application);
    }

}
