/*
 * Handles the buttons of the lyrics editor's exit dialog. Mode 0 saves the lines as LRC text,
 * returns them under k_data with RESULT_OK and closes the editor. Any other mode closes the editor
 * without setting a result, so the caller gets RESULT_CANCELED unless a result was set earlier.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicLong;

import app.lyrics.LrcWriter;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.LyricsEditorActivity;

public final class LyricsDialogListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final LyricsEditorActivity activity;

    public LyricsDialogListener(int i, LyricsEditorActivity lyricsEditorActivity) {
        this.mode = i;
        this.activity = lyricsEditorActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        LyricsEditorActivity lyricsEditorActivity = this.activity;
        switch (this.mode) {
            case 0:
                lyricsEditorActivity.getClass();
                AtomicLong atomicLong = LrcWriter.sequence;
                // This follows the same save path as the save button in LyricsClickListener, so
                // both must keep the k_data key in step.
                String write = LrcWriter.write(lyricsEditorActivity.lines);
                Intent intent = new Intent();
                intent.putExtra("k_data", write);
                lyricsEditorActivity.setResult(Activity.RESULT_OK, intent);
                lyricsEditorActivity.finish();
                return;
            default:
                // Discards the edits by finishing without calling setResult.
                lyricsEditorActivity.finish();
                return;
        }
    }
}
