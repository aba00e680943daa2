/*
 * Routes the system back press to one of three targets chosen by mode: the karaoke screen's back
 * handling, the lyrics editor's exit confirmation, or popping a FragmentManager back stack. The
 * activity constructor registers the callback as enabled, while the FragmentManager constructor
 * starts it disabled.
 */
package app.ui.listener;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.LyricsEditorActivity;

public final class BackPressCallback extends OnBackPressedCallback {

    public final int mode;

    /**
     * Holds the activity for modes 0 and 1, or the FragmentManager for mode 2; handleOnBackPressed
     * casts it by mode, so the mode and the object's type must match.
     */
    public final Object obj;

    public BackPressCallback(BaseActivity baseActivity, int i) {
        super(true);
        this.mode = i;
        this.obj = baseActivity;
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        switch (this.mode) {
            case 0:
                ((KaraokeActivity) this.obj).handleBackPress();
                return;
            case 1:
                ((LyricsEditorActivity) this.obj).confirmExit();
                return;
            default:
                ((FragmentManager) this.obj).popBackStack();
                return;
        }
    }

    public BackPressCallback(FragmentManager fragmentManager) {
        // Starts disabled, so back presses pass over this callback until setEnabled(true) is
        // called on it.
        super(false);
        this.mode = 2;
        this.obj = fragmentManager;
    }
}
