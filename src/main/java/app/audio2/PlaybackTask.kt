/*
 * Carries one screen update from AudioPlayer, and AudioPlayer posts it to the main looper: play()
 * uses kind 0 and seekTo uses kind 1. So every view change here runs on the main thread. Each run
 * walks the player's uiTargets or tickTargets and casts each holder's activity by its kind or
 * mode, where 0 means ChordPlayActivity and any other value means KaraokeActivity. The tick path
 * reads currentPositionMs once and drives seek bars, lyrics, pitch display, A-B repeat and the end
 * of recording. The rewind path resets chord screens and then calls back into seekTo.
 */
package app.audio2

import app.core.MathUtils
import app.ui.listener.KaraokeState
import chordplay.RepeatMode
import util.TimeFormat
import audio.util.AppUtils
import com.google.android.material.slider.Slider
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

// kind: 0 = playback started, 1 = progress tick, 2 = rewind to start, otherwise playback stopped
class PlaybackTask(

    val player: AudioPlayer,
    val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Chord screens switch to the pause icon, and karaoke screens keep the display on
                // while audio plays.
                for (target in player.uiTargets) {
                    when (target.kind) {
                        0 -> {
                            (target.activity as ChordPlayActivity).playButton.setImageResource(R.drawable.ic_pause_circle)
                            continue
                        }
                        else -> {
                            (target.activity as KaraokeActivity).setKeepScreenOn(true)
                            continue
                        }
                    }
                }
            }
            1 -> {
                val p = player
                val b1 = p.currentPositionMs()
                // Repeated ticks at the same millisecond do nothing, which keeps unneeded view
                // work off the main thread.
                if (p.lastReportedMs != b1) {
                    p.lastReportedMs = b1
                    for (holder in p.tickTargets) {
                        maxOf(p.segmentEndMs, b1)
                        when (holder.mode) {
                            0 -> {
                                val b2 = holder.activity as ChordPlayActivity
                                val f = b2.playbackSpeed
                                // A speed of zero or less leaves the time unscaled. Otherwise it
                                // is scaled, for example 2000 ms at speed 1.5 rounds to 3000.
                                val l: Long = if (f <= 0.0f) {
                                    b1
                                } else {
                                    AppUtils.roundToLong(b1 * f)
                                }
                                // The repeat bounds may be stored in either order, so min and max
                                // are taken before comparing.
                                if (b2.repeatMode == RepeatMode.AB_ACTIVE) {
                                    val min = minOf(
                                        b2.repeatStart,
                                        b2.repeatEnd
                                    )
                                    val max1 = maxOf(
                                        b2.repeatStart,
                                        b2.repeatEnd
                                    )
                                    // The jump back to A happens at or past B, or when the time is
                                    // more than 200 ms before A. With A = 10000, 9700 jumps
                                    // because 9900 < 10000, but 9850 does not. After a jump the
                                    // rest of the update is skipped.
                                    if (min >= 0L && (l >= max1 || 200L + l < min)) {
                                        val l1 = b2.scaleByPlaybackSpeed(min)
                                        b2.chordPlayer.seekTo(l1, true)
                                        continue
                                    }
                                }
                                // seekPosition follows every tick, but the slider and labels are
                                // left alone while the screen is loading.
                                b2.seekPosition = l
                                if (!b2.isLoading) {
                                    // Clamping keeps the slider value within 0..duration even when
                                    // the scaled time runs past the end.
                                    b2.seekBar.value =
                                        MathUtils.clamp(l, 0L, b2.duration).toFloat()
                                    b2.tvProgress.text = TimeFormat.formatTime(l)
                                    b2.tvDuration.text = TimeFormat.formatTime(b2.duration)
                                }
                                b2.updateProgress(l)
                                continue
                            }
                            else -> {
                                val b2 = holder.activity as KaraokeActivity
                                // While the user drags the karaoke seek bar, the tick does not
                                // move the lyrics, pitch view or bar.
                                if (!b2.seeking) {
                                    b2.lyricsView.updateWipeProgress(b1, true)
                                    b2.pitchView.setPlaybackTimeMs(b1)
                                    val p1 = MathUtils.wrapPosition(b1, b2.durationMs)
                                    val q = b2.seekBar
                                    val f = p1.toFloat()
                                    val valueFrom = q.valueFrom
                                    val q1: Slider = b2.seekBar
                                    q.value =
                                        MathUtils.mapToRange(f, valueFrom, q1.valueTo).toFloat()
                                    b2.progressText.text = TimeFormat.formatTime(p1)
                                }
                                val mode = b2.currentMode()
                                val recording = KaraokeState.RECORDING
                                val i = b2.durationMs
                                // When recording reaches a known, non-zero duration, the pending
                                // seek is cleared and recording stops with recordPending set.
                                if (mode == recording && i > 0 && b1 >= i) {
                                    b2.pendingSeekMs = null
                                    b2.recordPending = true
                                    b2.stopRecording()
                                } else if (b2.currentMode() == recording) {
                                    val dialog = b2.progressDialog
                                    // The check that the dialog is not already showing keeps later
                                    // ticks from stopping again and showing a second dialog.
                                    if ((dialog == null || !dialog.isShowing) && !b2.noAudioSource && b2.recordedMs < 30000L + b1) {
                                        b2.stopRecordingOnRouteChange()
                                        b2.showProgressDialog()
                                    }
                                }
                                continue
                            }
                        }
                    }
                }
            }
            // Chord screens are reset to 0 with the play icon before the seek, and karaoke screens
            // are left unchanged.
            2 -> {
                for (target in player.uiTargets) {
                    when (target.kind) {
                        0 -> {
                            val b1 = target.activity as ChordPlayActivity
                            b1.playButton.setImageResource(R.drawable.ic_play_circle)
                            b1.seekPosition = 0L
                            if (!b1.isLoading) {
                                b1.seekBar.value = 0.0f
                                b1.tvProgress.text = TimeFormat.formatTime(0L)
                            }
                            b1.updateProgress(0L)
                            continue
                        }
                        else -> continue
                    }
                }
                // Rewinds without resuming, because resume is false.
                player.seekTo(0L, false)
            }
            else -> {
                // Same screen changes as in AudioPlayer.stop(): the play icon on chord screens and
                // the display allowed to turn off on karaoke screens.
                for (target in player.uiTargets) {
                    when (target.kind) {
                        0 -> {
                            (target.activity as ChordPlayActivity).playButton.setImageResource(R.drawable.ic_play_circle)
                            continue
                        }
                        else -> {
                            (target.activity as KaraokeActivity).setKeepScreenOn(false)
                            continue
                        }
                    }
                }
            }
        }
    }
}
