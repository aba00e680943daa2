package app.editor;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TextSeekBar;

/** Gives the label a TextSeekBar shows for a progress; formatProgress hands over to formatValue. */
public interface MixEditListener {
    String formatValue(TextSeekBar seekBar, int value, boolean fromUser);

    default String formatProgress(TextSeekBar seekBar, int value, boolean fromUser) {
        return formatValue(seekBar, value, fromUser);
    }
}
