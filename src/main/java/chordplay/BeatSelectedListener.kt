package chordplay

import audio.util.AppSdkCore
import chord.view.Chord
import helper.ActivityHelper
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity

/**
 * A tap on a beat of the chord timeline (kind 0): playback and the progress UI jump to the tapped
 * chord's start (or the beat's time); the player gets the time scaled by the playback speed. Past
 * the first minute this needs premium, otherwise the chord paywall opens.
 */
class BeatSelectedListener(private val activity: ChordPlayActivity, private val kind: Int) : (Long, Chord?, Boolean) -> Unit {
    override fun invoke(tickMs: Long, chord: Chord?, fromUser: Boolean) {
        val startTime = chord?.startTime?.toLong() ?: tickMs
        if (!(AppSdkCore.isPremium() || startTime < 60000L && tickMs < 60000L)) {
            ActivityHelper.showPremiumPage(activity, "chord")
            return
        }
        activity.run {
            val position = maxOf(startTime, 0L)
            seekPosition = position
            audioPlayer.seekTo(scaleByPlaybackSpeed(position), !audioPlayer.isNotPlaying())
            updateProgress(position)
        }
    }
}
