/*
 * Routes a HomeActivity's new intent to a page of its pager and, for the home page, to a page of
 * that fragment's own pager. Each index is checked against the matching view model's section list
 * first. Every opcode, not only 17, takes this same path, so the target must be a HomeActivity and
 * the argument an Intent.
 */
package app.dispatch;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.adapters.FragmentTab;
import app.media.picker.HomeFragment;

import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.HomeActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.HomeActivityVM;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.HomeFragmentVM;

/**
 * Runs one action picked by opcode on a target and an argument. HomeActivity.onNewIntent posts
 * opcode 17 with the new intent: it selects the tab named by "k_index" and, when that tab is the
 * HomeFragment, its sub-tab named by "k_child_index".
 */
public final class DispatchRunnable implements Runnable {

    public final int opcode;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(int opcode, Object target, Object argument) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (opcode) {
            case 17:
            default: {
                HomeActivity homeActivity = (HomeActivity) target;
                HomeActivityVM homeActivityVM = (HomeActivityVM) homeActivity.viewModel;
                ViewPager2 viewPager = homeActivity.viewPager;
                // A null pager ends the run with no change.
                if (viewPager == null) {
                    return;
                }
                Intent intent = (Intent) argument;
                int index = intent.getIntExtra("k_index", -1);
                ArrayList list = homeActivityVM.sections;
                // -1 marks a missing extra. An index past the sections is dropped too: with three
                // sections, index 3 would be out of range for list.get.
                if (index == -1 || index >= list.size()) {
                    return;
                }
                // Only a different page is set, so the current page is not selected again.
                if (index != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(index);
                }
                // The fragment is read even when the page was already current, so the sub-tab is
                // still applied.
                Fragment fragment = ((FragmentTab) list.get(index)).fragment;
                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    int childIndex = intent.getIntExtra("k_child_index", -1);
                    ViewPager2 childPager = homeFragment.viewPager;
                    // All four checks must hold: the extra is given, the child pager exists, the
                    // page differs, and the index is below the HomeFragmentVM's section count. For
                    // example, child index 2 with two sections is dropped.
                    if (childIndex != -1 && childPager != null && childIndex != childPager.getCurrentItem()
                            && childIndex < ((HomeFragmentVM) homeFragment.viewModel).sections.size()) {
                        childPager.setCurrentItem(childIndex);
                    }
                }
                break;
            }
        }
    }
}
