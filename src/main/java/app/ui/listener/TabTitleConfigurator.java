/*
 * Sets each TabLayout tab's text from the FragmentTab at the same position in the list, so the
 * titles follow the pager's tab order.
 */
package app.ui.listener;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import app.adapters.FragmentTab;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectMediaActivity;

public final class TabTitleConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final int mode;
    public final ArrayList tabItems;

    public TabTitleConfigurator(int mode, ArrayList list) {
        this.mode = mode;
        this.tabItems = list;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        ArrayList list = this.tabItems;
        if (mode != 0) {
            // Both modes set the same text. The list must hold an entry for every position the
            // mediator asks for.
            tab.setText(((FragmentTab) list.get(position)).tabId);
        } else {
            int i = SelectMediaActivity.FIRST_INDEX;
            tab.setText(((FragmentTab) list.get(position)).tabId);
        }
    }
}
