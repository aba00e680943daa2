/*
 * Adds no fields or methods to BaseViewModel; it only serves as its own view-model type.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import android.app.Application;

public class SettingFragmentVM extends BaseViewModel {
    public SettingFragmentVM(Application application) {
        super(application);
    }
}
