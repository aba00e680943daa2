/*
 * Applies chord-analysis results and metronome settings to ChordPlayActivity, with the tag
 * choosing how the untyped argument is read. Tag 0 shows progress, tag 1 copies a TrackConfig into
 * the metronome fields, tag 2 applies a detected tempo, tag 3 installs the chords and ends
 * loading, and other tags end loading only if no chords arrived. All tags except 1 drop their
 * result once the activity is finishing or destroyed.
 */
package app.ui.listener

import app.dialogs.TrackConfig
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity

class ChordPlayCallback(
    private val activity: ChordPlayActivity,
    private val tag: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (tag) {
            0 -> {
                val value = p1 as Float
                // Progress updates are also ignored once tag 3 has set isPlaying, so a late update
                // cannot rewrite the finished screen.
                if (activity.isFinishing || activity.isDestroyed || activity.isPlaying) return
                // For example, 0.427 gives 42. Values are clamped to 0..1 first, so the label
                // always reads between 0% and 100%.
                val percent = (value.coerceIn(0f, 1f) * 100f).toInt()
                activity.tvChordLoading.text = "${activity.getString(R.string.chord_analyzing)} $percent%"
            }

            1 -> {
                val state = p1 as TrackConfig
                val stateBpm = state.bpm
                activity.run {
                    metronomeEnabled = state.enabled
                    bpm = stateBpm
                    metronomeVolume = state.volume
                    metronomePan = state.pan
                    metronomeBeatMode = state.beatMode
                    // A tempo found by analysis wins over the settings BPM for the beat grid, and
                    // the grid is always drawn in 4/4.
                    val beats = if (detectedBpm > 0) detectedBpm else stateBpm
                    timelineView.setBeatConfig(beats, 4, 4)
                }
                activity.updateSpeedUi()
            }

            2 -> {
                val rawTempo = p1 as Int
                if (activity.isFinishing || activity.isDestroyed) return
                activity.bpm = rawTempo
                activity.detectedBpm = rawTempo
                activity.timelineView.setBeatConfig(rawTempo, 4, 4)
                // The detected tempo is also stored as detectedBpm, which later becomes the
                // metronome slider's centre value.
                activity.chordPlayer.setTempo(rawTempo)
            }

            3 -> {
                val events = p1 as List<chord.view.Chord>
                if (activity.isFinishing || activity.isDestroyed) return
                activity.run {
                    chordSegments = events
                    isPlaying = true
                    setLoading(false)
                    timelineView.setChords(events, 4)
                    fingeringProgressView.setChords(events, true)
                    updateSpeedUi()
                    updateMetronomeUi()
                    updateProgress(seekPosition)
                }
            }

            else -> {
                val ready = p1 as Boolean?
                if (activity.isFinishing || activity.isDestroyed) return
                // Loading is cleared only when the argument is not true and no chords have been
                // installed yet.
                if (ready == true || activity.chordSegments.isNotEmpty()) return
                activity.isPlaying = false
                activity.setLoading(false)
                activity.updateSpeedUi()
            }
        }
    }

}
