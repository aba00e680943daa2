package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch;

import android.content.Context;

/** The batch screen's volume panel. */
public final class SetVolumeView extends BaseActionView
{
    public static final int DEFAULT_INDEX = 0;

    public SetVolumeView(Context context)
    {
        super(context);
    }
}
