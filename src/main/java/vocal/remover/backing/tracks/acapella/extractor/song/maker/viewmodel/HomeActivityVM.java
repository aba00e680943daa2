/*
 * Builds the three tabs once, in the constructor. Each FragmentTab pairs a newly created fragment
 * with two resource ids, stored in tabIndex and tabId. They go into sections in the order
 * HomeFragment, ToolsFragment, SettingFragment, so reading by index gives that order, and the
 * fragment instances live as long as the view model.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import app.adapters.FragmentTab;

import app.media.picker.SettingFragment;
import app.media.picker.ToolsFragment;
import app.media.picker.HomeFragment;

import android.app.Application;

import java.util.ArrayList;

public class HomeActivityVM extends BaseViewModel {

    public final ArrayList sections = new ArrayList(3);

    public HomeActivityVM(Application application) {
        super(application);
        FragmentTab tab1 = new FragmentTab();
        tab1.fragment = new HomeFragment();
        tab1.tabIndex = 2131231067;
        tab1.tabId = 2131886352;

        FragmentTab tab2 = new FragmentTab();
        tab2.fragment = new ToolsFragment();
        tab2.tabIndex = 2131231069;
        tab2.tabId = 2131886635;

        FragmentTab tab3 = new FragmentTab();
        tab3.fragment = new SettingFragment();
        tab3.tabIndex = 2131231068;
        tab3.tabId = 2131886586;

        sections.add(tab1);
        sections.add(tab2);
        sections.add(tab3);
    }

}
