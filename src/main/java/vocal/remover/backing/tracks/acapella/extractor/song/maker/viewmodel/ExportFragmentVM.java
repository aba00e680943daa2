/*
 * Adds no state or behaviour to BaseViewModel; it only provides a distinct view-model type.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import android.app.Application;

public class ExportFragmentVM extends BaseViewModel {
    public ExportFragmentVM(Application application) {
        super(application);
    }
}
