package chordplay

import chord.view.Chord
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity

/**
 * A tap on a beat of the chord timeline (kind 0): playback and the progress UI jump to that
 * beat's start; the player gets the time scaled by the playback speed.
 */
class BeatSelectedListener(private val activity: ChordPlayActivity, private val kind: Int) : (Long, Chord?, Boolean) -> Unit {
    override fun invoke(tickMs: Long, chord: Chord?, fromUser: Boolean) {
        activity.run {
            currentProgressMs = tickMs
            seekBar.value = tickMs.toFloat().coerceIn(seekBar.valueFrom, seekBar.valueTo)
            audioPlayer.seekTo(scaleBySpeed(tickMs), !audioPlayer.isTrackActive())
            updateProgress(tickMs)
        }
    }
}
