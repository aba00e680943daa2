package app.sound.preset;

import androidx.lifecycle.w_2;

import java.util.ArrayList;

public abstract class ChordCacheStore {
    /**
     * Static and shared by every user. The raw list enforces no element type.
     */
    public static final ArrayList   entries = new ArrayList();
    public static final w_2 lock    = new w_2();
}
