package app.guide;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import trackinfo.TrackOwner;

/**
 * Shows the queued guide steps one after another over the activity: a dimmed layer with the hint
 * text next to the highlighted view. A tap moves to the next step; after the last the layer goes.
 */
public final class GuideSequence
{
    public final Activity activity;
    public final ArrayList<TrackOwner> items = new ArrayList<>();
    private FrameLayout layer;
    private int index;

    public GuideSequence(Activity activity)
    {
        this.activity = activity;
    }

    public void show()
    {
        if (items.isEmpty() || activity.isFinishing()) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.argb(160, 0, 0, 0));
        layer.setClickable(true);
        layer.setOnClickListener(v -> next());
        decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        index = -1;
        next();
    }

    private void next()
    {
        index++;
        layer.removeAllViews();
        if (index >= items.size())
        {
            ((ViewGroup) layer.getParent()).removeView(layer);
            return;
        }
        TrackOwner item = items.get(index);
        TextView hint = new TextView(activity);
        hint.setTextColor(Color.WHITE);
        if (item.textId != 0) hint.setText(item.textId);
        // The hint goes on the side of the view with more room: below or above it, from its left or right edge.
        View decor = activity.getWindow().getDecorView();
        boolean right = item.centerX > decor.getWidth() / 2f, low = item.centerY > decor.getHeight() / 2f;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                (low ? Gravity.BOTTOM : Gravity.TOP) | (right ? Gravity.END : Gravity.START));
        if (right) lp.rightMargin = (int) Math.max(0, decor.getWidth() - item.centerX - item.width / 2);
        else lp.leftMargin = (int) Math.max(0, item.centerX - item.width / 2);
        if (low) lp.bottomMargin = (int) (decor.getHeight() - item.centerY + item.height / 2);
        else lp.topMargin = (int) (item.centerY + item.height / 2);
        layer.addView(hint, lp);
        hint.setVisibility(View.VISIBLE);
    }
}
