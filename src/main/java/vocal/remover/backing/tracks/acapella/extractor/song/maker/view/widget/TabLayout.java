/*
 * Keeps a row of tab views in step with a ViewPager2: a click selects the child whose index is
 * stored in the tag of the clicked view and pages to it, and a long press shows that view's
 * content description in a small popup below it. selected holds the current index and starts at 0,
 * and pager must be set before the first selection change.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.viewpager2.widget.ViewPager2;

public class TabLayout extends LinearLayoutCompat implements View.OnClickListener, View.OnLongClickListener {
    public static final int DEFAULT_TAB;
    public int selected;
    public ViewPager2 pager;
    public PopupWindow popup;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void selectTab(int index) {
        if(selected != index) {
            // Runs only on a change: marks the new child, unmarks the old one, then pages; index
            // must be a valid child position.
            getChildAt(index).setSelected(true);
            getChildAt(selected).setSelected(false);
            pager.setCurrentItem(index);
            selected = index;
        }
    }

    @Override
    public final void onClick(View v) {
        // The tag must hold an Integer, or the unboxing cast fails.
        selectTab((int) v.getTag());
    }

    @Override
    public final boolean onLongClick(View v) {
        CharSequence description = v.getContentDescription();
        if(!TextUtils.isEmpty(description)) {
            // The popup is created only on first use; later long presses show that same view with
            // the pressed tab's text.
            if(popup == null) {
                popup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView text = new TextView(getContext());
                popup.setContentView(text);
                // A touch outside, such as the next long press, dismisses it.
                popup.setOutsideTouchable(true);
            }
            ((TextView) popup.getContentView()).setText(description);
            PopupWindowCompat.showAsDropDown(popup, v, 0, 0, Gravity.START | Gravity.TOP);
        }
        // The long press is consumed even when there is no description to show.
        return true;
    }

    static {
        DEFAULT_TAB = 0;
    }
}
