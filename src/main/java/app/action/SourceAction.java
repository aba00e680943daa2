package app.action;

import android.app.Activity;

import java.util.ArrayList;

import split.SplitLauncher;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

/**
 * A tool applied to chosen files from a file's action sheet: action is the tool id, and the tool's
 * screen opens with the files (split.SplitLauncher, as after picking them).
 */
public final class SourceAction
{
    public int action;

    public void execute(Activity activity, ArrayList<SourceItem> items)
    {
        // The files are already chosen: they go straight to the tool, as the picker hands them on.
        SplitLauncher launcher = new SplitLauncher();
        launcher.mode = action;
        launcher.start(activity, items);
    }
}
