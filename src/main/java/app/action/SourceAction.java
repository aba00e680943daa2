package app.action;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import app.launcher.ToolIntents;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

/**
 * A tool applied to chosen files from a file's action sheet: action is the tool id, and the tool's
 * screen opens with the files as "k_data".
 */
public final class SourceAction
{
    public int action;

    public void execute(Activity activity, ArrayList<SourceItem> items)
    {
        Intent intent = ToolIntents.create(activity, action);
        if (intent == null) return;
        intent.putParcelableArrayListExtra("k_data", items);
        activity.startActivity(intent);
    }
}
