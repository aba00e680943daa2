package app.highlight;

import android.view.View;
import android.view.ViewTreeObserver;

import app.listeners.DecodeOutcome;
import app.media3.MediaConverter;

/**
 * Waits for layout passes until every view the guide needs has a size, then removes itself.
 * measureViews shows the guide once all views are measured.
 */
public final class LayoutWaiter implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final MediaConverter cache;
    public final View root;
    public final DecodeOutcome outcome;
    public final int[] viewIds;

    public LayoutWaiter(MediaConverter cache, View root, DecodeOutcome outcome, int[] viewIds)
    {
        this.cache = cache;
        this.root = root;
        this.outcome = outcome;
        this.viewIds = viewIds;
    }

    @Override
    public void onGlobalLayout()
    {
        if (cache.measureViews(root, outcome, viewIds))
        {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
