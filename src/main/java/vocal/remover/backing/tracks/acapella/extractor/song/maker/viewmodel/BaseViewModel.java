package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import android.app.Application;

import androidx.lifecycle.a_2;
import androidx.lifecycle.l_2;

public class BaseViewModel extends a_2 implements l_2 {

    public BaseViewModel(Application application) {
        // Stores the application in c, which subclasses use for toasts and pages.
        this.c = application;
    }

}
