package split;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChangeVoiceActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectStemTypeActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplitActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrackEditActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrimAudioActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.VideoToAudioActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch.BatchActivity;

/**
 * Hands the files chosen in the picker to the screen of the picker's task. mode is the task type
 * the picker was opened with (the tool id of the Tools tab): 1 and 7 split vocals (the stem choice),
 * 2 cutting a song into segments, 3 trim, 4 the voice changer, 5 and 9 the batch tools (volume,
 * format), 6 video to audio, 8 hands the file back to the screen that asked for it; other task
 * types open the multi-track editor with the files.
 */
public final class SplitLauncher {
    public int mode;

    public void start(Activity activity, ArrayList items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        SourceItem first = (SourceItem) items.get(0);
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
                intent.putExtra("path", first.getPath());
                intent.putExtra("duration", first.getDuration());
                break;
            case 4:
                intent = new Intent(activity, ChangeVoiceActivity.class);
                intent.putExtra("path", first.getPath());
                break;
            case 2:
                intent = new Intent(activity, SplitActivity.class);
                intent.putExtra("k_data", first);
                break;
            case 6:
                intent = new Intent(activity, VideoToAudioActivity.class);
                intent.putExtra("path", first.getPath());
                break;
            case 5:
            case 9:
                intent = new Intent(activity, BatchActivity.class);
                intent.putParcelableArrayListExtra("k_data", items);
                intent.putExtra("k_task_type", mode);
                break;
            case 8:
                // Opened for a result: the chosen file goes back to the caller.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("k_data", first).putExtra("path", first.getPath()));
                activity.finish();
                return;
            default:
                intent = new Intent(activity, TrackEditActivity.class);
                intent.putParcelableArrayListExtra("k_data", items);
                break;
        }
        activity.startActivity(intent);
    }
}
