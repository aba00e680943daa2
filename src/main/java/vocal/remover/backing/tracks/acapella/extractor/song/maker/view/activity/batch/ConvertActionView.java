package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch;

import android.content.Context;

import app.convert.ConvertConfig;

/** The batch screen's format panel; its item is a ConvertConfig. */
public final class ConvertActionView extends BaseActionView
{
    public ConvertActionView(Context context)
    {
        super(context);
        setItem(new ConvertConfig());
    }
}
