/*
 * Handles two buttons of the lyrics editor by mode: mode 0 asks for exit confirmation, and any
 * other mode saves. Saving serializes the editor's lines with LrcWriter.write and returns the text
 * to the caller under the k_data extra with RESULT_OK. It then finishes the editor.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.atomic.AtomicLong;

import app.lyrics.LrcWriter;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.LyricsEditorActivity;

public final class LyricsClickListener implements View.OnClickListener {

    public final int mode;

    public final LyricsEditorActivity activity;

    public LyricsClickListener(int i, LyricsEditorActivity lyricsEditorActivity) {
        this.mode = i;
        this.activity = lyricsEditorActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LyricsEditorActivity lyricsEditorActivity = this.activity;
        switch (this.mode) {
            case 0:
                lyricsEditorActivity.confirmExit();
                return;
            default:
                lyricsEditorActivity.getClass();
                AtomicLong atomicLong = LrcWriter.sequence;
                String write = LrcWriter.write(lyricsEditorActivity.lines);
                Intent intent = new Intent();
                intent.putExtra("k_data", write);
                // The result is set before finish so that it is delivered to the screen that
                // started the editor.
                lyricsEditorActivity.setResult(Activity.RESULT_OK, intent);
                lyricsEditorActivity.finish();
                return;
        }
    }
}
