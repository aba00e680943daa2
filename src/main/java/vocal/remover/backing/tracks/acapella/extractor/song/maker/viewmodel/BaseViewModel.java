/*
 * Base for the view models here; it keeps the Application in c so subclasses can show toasts or
 * open pages without calling getApplication.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleObserver;

public class BaseViewModel extends AndroidViewModel implements LifecycleObserver {

    public Application c;

    public BaseViewModel(Application application) {
        super(application);
        this.c = application;
    }

}
