package prefs;

import android.content.SharedPreferences;

/**
 * A SharedPreferences file with the mode it was opened with. App.onCreate builds one for the push
 * settings ("message_online") and hands it to the PushManager.
 */
public final class PreferenceStore {

    public final int kind;
    public final boolean commitWrites;
    public SharedPreferences preferences;

    public PreferenceStore(int kind, boolean commitWrites) {
        this.kind = kind;
        this.commitWrites = commitWrites;
    }
}
