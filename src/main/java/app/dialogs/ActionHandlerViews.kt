package app.dialogs

import android.view.MotionEvent
import androidx.customview.widget.ViewDragHelper
import app.mix.MixPlaybackController
import java.util.WeakHashMap
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixGroupView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixSeekGroupView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.SimpleAudioPlayView

// The names ActionHandler's view cases use for the widgets' own members.

/** A long press on a mix item hands the press to the drag helper. */
fun ViewDragHelper.startDrag(event: MotionEvent) = processTouchEvent(event)

/** The playback clock behind the mix timeline. */
val MixSeekGroupView.seekState: MixPlaybackController get() = playback

/** Pixels to milliseconds at the timeline's zoom. */
val MixSeekGroupView.timeScale: MixGroupView get() = groupView

fun MixGroupView.pixelToTime(px: Int): Long = pxToMs(px).toLong()

private val scrollingFlags = WeakHashMap<MixSeekGroupView, Boolean>()

/** True while the timeline is being scrolled by hand. */
var MixSeekGroupView.scrolling: Boolean
    get() = scrollingFlags[this] ?: false
    set(value) {
        scrollingFlags[this] = value
    }

/** Playing: the clock runs, so a scroll moves its start instead of the resting offset. */
val MixPlaybackController.anchored: Boolean get() = !paused

var MixPlaybackController.baseTime: Long
    get() = startTime
    set(value) {
        startTime = value
    }

fun MixPlaybackController.currentTime(): Long = position

var MixPlaybackController.scrollOffset: Long
    get() = offset
    set(value) {
        offset = value
    }

var SimpleAudioPlayView.totalDuration: Int
    get() = durationMs
    set(value) {
        durationMs = value
    }

var SimpleAudioPlayView.rangeStart: Long
    get() = startTimeMs
    set(value) {
        startTimeMs = value
    }

var SimpleAudioPlayView.rangeEnd: Long
    get() = endTimeMs
    set(value) {
        endTimeMs = value
    }

var SimpleAudioPlayView.targetVolume: Float
    get() = volume
    set(value) {
        volume = value
    }

val SimpleAudioPlayView.keepSelection: Boolean get() = saveMode

/** The indicator's rectangle on the jump-cut timeline. */
val waveform.WaveformState.frame: android.graphics.Rect get() = bounds

fun waveform.WaveformState.moveBy(delta: Int) = shift(delta)

/** The cut sections of a jump-cut view. */
val vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut.JumpCutTrackFinder.items: java.util.ArrayList<*>?
    get() = tracks
