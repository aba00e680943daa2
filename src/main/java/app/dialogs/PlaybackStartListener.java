/*
 * Starts a preview of the audio file when the trim sheet is shown, playing from startPosition once
 * the player is prepared. Playback is set up only for a non-empty path that
 * HashCombiner.isValidPath accepts, but in every case the update task is posted and the show hook
 * is called.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.TextUtils;

import app.ads2.HashCombiner;
import app.player.listener.MediaCompletionListener;

import java.io.IOException;

public final class PlaybackStartListener implements DialogInterface.OnShowListener {

    public final AudioTrimDialog owner;
    public final String path;
    public final int startPosition;

    public PlaybackStartListener(AudioTrimDialog owner, String path, int startPosition) {
        this.owner = owner;
        this.path = path;
        this.startPosition = startPosition;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        int pos = this.startPosition;
        AudioTrimDialog trackEditor = this.owner;
        String path = this.path;
        if (!TextUtils.isEmpty(path)) {
            if (HashCombiner.isValidPath(path)) {
                try {
                    // Cleared before preparing so code reading isPrepared treats the player as not
                    // ready until SeekOnPreparedListener sets it again.
                    trackEditor.isPrepared = false;
                    MediaPlayer mediaPlayer = trackEditor.player;
                    // reset returns the reused player to its idle state, which setDataSource
                    // requires when an earlier file was loaded.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.setOnCompletionListener(new MediaCompletionListener(trackEditor, 1));
                    mediaPlayer.setOnPreparedListener(new SeekOnPreparedListener(trackEditor, pos));
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    // Only IOException is caught, so the sheet still opens, without a preview.
                    e.printStackTrace();
                }
            }
        }
        trackEditor.handler.post(trackEditor.updateTask);
        trackEditor.onDialogShown();
    }
}
