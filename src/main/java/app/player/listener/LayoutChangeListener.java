/*
 * Updates a target object after each layout pass of a view, with kind choosing the target type and
 * the update. Kind 0 resizes a ScrollIndicatorsView to the recycler's new width and scroll range.
 * Kind 1 moves PlayerControlView's open popup when the view's size changes. Any other kind
 * recomputes the compact flag A on an x_2 target from the sizes of its views and posts follow-up
 * work. The target must be the type that matches kind, or the cast throws ClassCastException on
 * the first layout.
 */
package app.player.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.t_2;
import androidx.media3.ui.x_2;

import com.dorvirix.musiclib.view.ScrollIndicatorsView;

// to track layout changes in the view in order to perform necessary adjustments
public final class LayoutChangeListener implements View.OnLayoutChangeListener{

    /**
     * Fixed at construction; it picks the switch branch, and so the type that target is cast to.
     */
    public final int kind;
    public final Object target;

    public LayoutChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Object target = this.target;
        switch (kind) {
            case 0:
                ScrollIndicatorsView scrollIndicatorsView = (ScrollIndicatorsView) target;
                // Width comes from the new left and right bounds. The scroll range is then read
                // again from the recycler, so the indicator uses two values from the same layout
                // pass.
                scrollIndicatorsView.recyclerWidth = right - left;
                scrollIndicatorsView.scrollRange = scrollIndicatorsView.recyclerView.computeHorizontalScrollRange();
                // State is recomputed before invalidate so that the redraw uses the new width and
                // range.
                scrollIndicatorsView.updateIndicator();
                scrollIndicatorsView.invalidate();
                return;
            case 1:
                float[] fArr = PlayerControlView.A0;
                PlayerControlView playerControlView = (PlayerControlView) target;
                playerControlView.getClass();
                // Only a real size change counts. A pure move, such as bounds 0..100 becoming
                // 10..110 (width 100 both times), is ignored, and nothing happens while popup k is
                // hidden.
                if ((right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) && playerControlView.k.isShowing()) {
                    playerControlView.q();
                    PopupWindow popupWindow = playerControlView.k;
                    // Right-aligns the popup above the anchor view. The x offset is the width
                    // difference minus l, and the y offset is minus the popup height minus l. For
                    // example, a view width of 1080, a popup of 400x300 and l of 12 give x 668 and
                    // y -312. The -1 sizes keep the popup's current width and height.
                    int width = playerControlView.getWidth() - popupWindow.getWidth();
                    int i = playerControlView.l;
                    popupWindow.update(view, width - i, (-popupWindow.getHeight()) - i, -1, -1);
                    return;
                }
                return;
            default:
                x_2 x_2Var = (x_2) target;
                View view2 = x_2Var.a;
                // The content box of view a, with its padding removed on each side.
                int width2 = view2.getWidth() - view2.getPaddingLeft() - view2.getPaddingRight();
                int height = view2.getHeight() - view2.getPaddingBottom() - view2.getPaddingTop();
                View view3 = x_2Var.c;
                int c = x_2.c(view3);
                int horizontalPadding;
                if (view3 != null) {
                    int paddingLeft = view3.getPaddingLeft();
                    horizontalPadding = view3.getPaddingRight() + paddingLeft;
                } else {
                    horizontalPadding = 0;
                }
                // The value from x_2.c for view c, minus c's horizontal padding; a null c adds no
                // padding.
                int i2 = c - horizontalPadding;
                // The height of c plus its top and bottom margins when its layout params carry
                // margins, or 0 when c is null; its vertical padding is taken off below.
                int height2;
                if (view3 == null) {
                    height2 = 0;
                } else {
                    height2 = view3.getHeight();
                    ViewGroup.LayoutParams layoutParams = view3.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        height2 += marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                    }
                }
                int verticalPadding;
                if (view3 != null) {
                    int paddingTop = view3.getPaddingTop();
                    verticalPadding = view3.getPaddingBottom() + paddingTop;
                } else {
                    verticalPadding = 0;
                }
                int i3 = height2 - verticalPadding;
                int c2 = x_2.c(x_2Var.i);
                // The width needed is the larger of c's inner width and the sum of x_2.c for views
                // i and k.
                int max = Math.max(i2, x_2.c(x_2Var.k) + c2);
                View view4 = x_2Var.d;
                int height3;
                if (view4 == null) {
                    height3 = 0;
                } else {
                    height3 = view4.getHeight();
                    ViewGroup.LayoutParams layoutParams2 = view4.getLayoutParams();
                    if (layoutParams2 instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) layoutParams2;
                        height3 += marginLayoutParams2.topMargin + marginLayoutParams2.bottomMargin;
                    }
                }
                boolean z3;
                // A is false only when the content box is both wider than max and taller than
                // twice d's outer height plus c's inner height. For example, width 1000 > 800 and
                // height 600 > 2*100+300=500 give false, while height 450 gives true.
                if (width2 > max && height > height3 * 2 + i3) {
                    z3 = false;
                } else {
                    z3 = true;
                }
                // Work is posted only when A changes, so repeated layouts with the same result
                // queue nothing, and posting runs it after the current layout pass.
                if (x_2Var.A != z3) {
                    x_2Var.A = z3;
                    view.post(new t_2(x_2Var, 1));
                }
                boolean z2 = true;
                // z2 is true only when the width changed; a change in height alone does not set
                // it.
                if (right - left == oldRight - oldLeft) {
                    z2 = false;
                }
                // The second task runs only when the layout is not compact and the width has just
                // changed.
                if (!x_2Var.A && z2) {
                    view.post(new t_2(x_2Var, 2));
                    return;
                }
                return;
        }
    }
}
