package picker;

import android.content.Context;
import android.content.Intent;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectMediaActivity;

/**
 * Intents that open the media picker for a task (the task type decides what the picker does with
 * the choice: 8 returns the chosen path to the caller). Video tasks show the video tab, the
 * others the audio tabs (device audio, the app's audio, folders).
 */
public final class PickerIntents {
    private PickerIntents() {
    }

    public static Intent create(Context context, int taskType) {
        int[] kinds = taskType == 6 ? new int[]{4} : new int[]{1, 2, 3};
        return new Intent(context, SelectMediaActivity.class)
                .putExtra("k_data", kinds)
                .putExtra("k_checkable", false)
                .putExtra("k_task_type", taskType);
    }
}
