package trackinfo;

import android.view.View;

/**
 * One step of a feature guide: the view to point at, the centre and size of the highlight in
 * window coordinates, and the string resource of the hint shown beside it.
 */
public final class TrackOwner
{
    public final View target;
    public final float centerX;
    public final float centerY;
    public final float width;
    public final float height;
    public final int textId;

    public TrackOwner(View target, float centerX, float centerY, float width, float height, int textId)
    {
        this.target = target;
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.textId = textId;
    }
}
