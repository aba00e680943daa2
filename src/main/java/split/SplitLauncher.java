package split;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChangeVoiceActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectStemTypeActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrackEditActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrimAudioActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.VideoToAudioActivity;

/**
 * Hands the files chosen in the picker to the screen of the picker's task. mode is the task type
 * the picker was opened with (the tool id; 1 is vocal splitting).
 */
public final class SplitLauncher {
    public int mode;

    public void start(Activity activity, ArrayList items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        String path = ((SourceItem) items.get(0)).getPath();
        Intent intent;
        switch (mode) {
            case 1:
            case 7:
                // The stem choice takes the whole selection; several items become a batch.
                intent = new Intent(activity, SelectStemTypeActivity.class);
                intent.putParcelableArrayListExtra("k_data", items);
                break;
            case 3:
                intent = new Intent(activity, TrimAudioActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("duration", ((SourceItem) items.get(0)).getDuration());
                break;
            case 4:
                intent = new Intent(activity, ChangeVoiceActivity.class);
                intent.putExtra("path", path);
                break;
            case 6:
                intent = new Intent(activity, VideoToAudioActivity.class);
                intent.putExtra("path", path);
                break;
            case 8:
                // Opened for a result: the chosen file goes back to the caller.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("path", path));
                activity.finish();
                return;
            default:
                intent = new Intent(activity, TrackEditActivity.class);
                intent.setData(Uri.fromFile(new File(path)));
                break;
        }
        activity.startActivity(intent);
    }
}
