/*
 * Holds state with no logic: trackList is a fixed list that starts empty, while tracks and
 * trackName are plain fields that start null.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import android.app.Application;

import java.util.ArrayList;

public class EditTrackVM extends BaseViewModel {

    public final ArrayList trackList = new ArrayList();
    public ArrayList tracks;
    public String trackName;

    public EditTrackVM(Application application) {
        super(application);
    }

}
