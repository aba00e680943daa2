package app.launcher;

import android.content.Context;
import android.content.Intent;

import app.launch.IntentFactory;

/**
 * The Intent a tool tile opens: the media picker set up for that tool (app.launch.IntentFactory);
 * null for ids without a picker.
 */
public final class ToolIntents {
    private ToolIntents() {
    }

    public static Intent create(Context context, int toolId) {
        return IntentFactory.create(context, toolId);
    }
}
