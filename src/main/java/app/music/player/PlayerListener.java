package app.music.player;

import app.model.MusicItem;

/** A screen registered with the music player that takes a picked library song. */
public interface PlayerListener {
    void onMusicSelected(MusicItem item);
}
