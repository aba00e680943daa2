package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch;

import androidx.appcompat.app.AppCompatActivity;

/** The batch converter screen. Nothing in the app opens it yet; its toolbar's back leaves it. */
public final class BatchActivity extends AppCompatActivity
{
    public static final int DEFAULT_INDEX = 0;
}
