package app.music.player;

import java.util.ArrayList;

/**
 * The players that want a song picked in the music library; the last registered one gets it.
 */
public final class PlayerRegistry {
    public static final PlayerRegistry instance = new PlayerRegistry();

    public final ArrayList listeners = new ArrayList();
}
