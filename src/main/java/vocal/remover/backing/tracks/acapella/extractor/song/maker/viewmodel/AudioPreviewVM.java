package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import android.app.Application;

import androidx.lifecycle.u_2;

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
    public final u_2 stateData = new u_2();

    public AudioPreviewVM(Application application) {
        super(application);
    }

}
