package app.launch;

import android.content.Context;
import android.content.Intent;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectMediaActivity;

/**
 * The media picker opened for a tool. The tool id becomes the picker's task type, which the
 * picker hands on to the split launcher once files are chosen.
 */
public final class IntentFactory {
    private IntentFactory() {
    }

    /**
     * Picker tabs by tool: the vocal tools (1, 7) take device audio, the app's audio, folders,
     * videos and the music library, several at once; video to audio (6) takes videos and folders;
     * the editing tools take device audio, the app's audio, the stems of finished tasks or a
     * folder file, the batch tools (5 volume, 9 format) several of them.
     */
    public static Intent create(Context context, int toolId) {
        int[] kinds;
        boolean checkable = false;
        switch (toolId) {
            case 1:
            case 7:
                kinds = new int[]{1, 2, 3, 4, 5};
                checkable = true;
                break;
            case 6:
                kinds = new int[]{4, 3};
                break;
            case 5:
            case 9:
                kinds = new int[]{1, 2, 6, 3};
                checkable = true;
                break;
            case 2:
            case 3:
            case 4:
            case 8:
                kinds = new int[]{1, 2, 6, 3};
                break;
            default:
                return null;
        }
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra("k_data", kinds);
        intent.putExtra("k_checkable", checkable);
        intent.putExtra("k_task_type", toolId);
        return intent;
    }
}
