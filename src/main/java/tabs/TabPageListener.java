package tabs;

import androidx.viewpager2.widget.ViewPager2;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TabLayout;

/**
 * Page-change callback whose kind selects what a page change updates. Kind 3 keeps the home
 * screen's icon tabs in step with its pager.
 */
public final class TabPageListener extends ViewPager2.OnPageChangeCallback {
    public final Object target;
    public final int kind;

    public TabPageListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onPageSelected(int position) {
        switch (kind) {
            case 3:
                // A swipe selects the matching icon; selectTab ignores the tab that is already on.
                ((TabLayout) target).selectTab(position);
                break;
            default:
                break;
        }
    }
}
