/*
 * Adds nothing beyond BaseViewModel; it is only a separate view-model type.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import android.app.Application;

public class ResultActivityVM extends BaseViewModel {

    public ResultActivityVM(Application application) {
        super(application);
    }

}
