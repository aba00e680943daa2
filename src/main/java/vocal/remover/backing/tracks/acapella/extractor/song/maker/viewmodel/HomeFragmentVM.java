/*
 * Builds two FragmentTab entries in the constructor, each holding a new fragment with only tabId
 * set, and stores them in sections.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import app.adapters.FragmentTab;

import app.media.picker.AudioListFragment2;
import app.media.picker.TaskListFragment;

import android.app.Application;

import java.util.ArrayList;

public class HomeFragmentVM extends BaseViewModel {

    public final ArrayList sections = new ArrayList(2);

    public HomeFragmentVM(Application application) {
        super(application);
        FragmentTab tab1 = new FragmentTab();
        tab1.fragment = new TaskListFragment();
        tab1.tabId = 2131886485;

        FragmentTab tab2 = new FragmentTab();
        tab2.fragment = new AudioListFragment2();
        tab2.tabId = 2131886483;

        // The tabs are added out of construction order, so the audio list is index 0 and the task
        // list index 1.
        sections.add(tab2);
        sections.add(tab1);
    }

}
