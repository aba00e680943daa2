/*
 * Seeks the MusicPlayer when the user lets go of the seek bar thumb; progress and touch-start
 * events do nothing.
 */
package app.player.listener;

import android.widget.SeekBar;

import com.dorvirix.musiclib.view.MusicPlayer;

public final class MusicSeekBarListener implements SeekBar.OnSeekBarChangeListener{

    public final MusicPlayer player;

    public MusicSeekBarListener(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        MusicPlayer musicPlayer = player;
        // Seeking happens only after preparation. Before that, the release is dropped and the bar
        // keeps its dragged position. Progress is used as milliseconds, matching the max set from
        // the duration.
        if (musicPlayer.prepared) {
            musicPlayer.mediaPlayer.seekTo(seekBar.getProgress());
        }
    }
}
