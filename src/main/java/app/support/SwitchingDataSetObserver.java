/*
 * Passes adapter data-set events to one of three targets, chosen by kind. Kind 0 calls ViewPager.e
 * for both events. Kind 1 sets flag a on an E0_2 and sends the matching notification. Any other
 * kind shows the ListPopupWindow again on change and dismisses it on invalidation.
 */
package app.support;

import android.database.DataSetObserver;

import androidx.appcompat.widget.E0_2;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.viewpager.widget.ViewPager;

public final class SwitchingDataSetObserver extends DataSetObserver {

    public final int kind;
    public final Object target;

    public SwitchingDataSetObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged() {
        switch (kind) {
            case 0:
                ViewPager viewPager = (ViewPager) target;
                viewPager.e();
                break;
            case 1:
                E0_2 adapterView = (E0_2) target;
                // a is set before notifying (true here, false on invalidation), so it already
                // holds its new value during the notification.
                adapterView.a = true;
                adapterView.notifyDataSetChanged();
                break;
            default:
                ListPopupWindow listPopupWindow = (ListPopupWindow) target;
                // The popup is shown again only if its window y is showing; a closed popup stays
                // closed when data changes.
                if (listPopupWindow.y.isShowing()) {
                    listPopupWindow.show();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onInvalidated() {
        switch (kind) {
            case 0:
                ViewPager viewPager = (ViewPager) target;
                viewPager.e();
                break;
            case 1:
                E0_2 adapterView = (E0_2) target;
                adapterView.a = false;
                adapterView.notifyDataSetInvalidated();
                break;
            default:
                ((ListPopupWindow) target).dismiss();
                return;
        }
    }
}
