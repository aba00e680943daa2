/*
 * Immutable wrapper holding one KaraokeActivity reference, set once at construction.
 */
package app.ui.listener;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity;

public final class KaraokeHolder {
    public final KaraokeActivity activity;
    public KaraokeHolder(KaraokeActivity karaokeActivity0) {
        activity=karaokeActivity0;
    }
}
