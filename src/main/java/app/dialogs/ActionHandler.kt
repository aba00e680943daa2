package app.dialogs

import android.content.DialogInterface
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.text.TextUtils
import android.util.Log
import app.audio2.EffectProcessor
import app.ui.listener.PickerHost
import app.mix.MixTouchHandler
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max
import media.player.PlaybackStateHandler
import media.player.PositionHolder
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixGroupView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixHorizontalScrollView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixSeekGroupView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.SimpleAudioPlayView
import waveform.CutSection

/**
 * One Handler whose behaviour is chosen by kind. target is cast to a different type per kind and
 * must match it: 0 LongPressTouchListener, 1 EffectProcessor, 2 MediaBrowserServiceCompat, 3
 * WeakReference to a dialog, 4 CutSection, 5 MixTouchHandler, 6 MixHorizontalScrollView, 7
 * CodecWrapper, 8 SimpleAudioPlayView. Any other kind expects a PlaybackStateHandler.
 */
class ActionHandler : Handler {
    val kind: Int
    var target: Any? = null

    /**
     * This binds to the calling thread's Looper and leaves target null, so target must be assigned
     * before the first message for any kind that casts it.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(target: Any?, looper: Looper, kind: Int): super(looper) {
        this.kind = kind
        this.target = target
    }

    /**
     * This also binds to the calling thread's Looper.
     */
    constructor(target: MixTouchHandler) {
        kind = 5
        this.target = target
    }

    /**
     * The runnable runs synchronously when already on this handler's thread, so callers cannot
     * rely on it running after they return.
     */
    fun runNowOrPost(runnable: Runnable) {
        if (Thread.currentThread() == looper.thread) {
            runnable.run()
        } else {
            post(runnable)
        }
    }

    /**
     * Every send and post variant passes through here, so the Binder identity is read on the
     * sending thread while an incoming IPC call is still current, not later in handleMessage.
     */
    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
        when (kind) {
            // Stamps the caller's uid and pid onto media browser service messages
            2 -> {
                val data = msg.data
                // This lets parcelables from the media browser library unparcel from this bundle.
                data.classLoader = MediaBrowserCompat::class.java.classLoader
                msg.data.putInt("data_calling_uid", Binder.getCallingUid())
                val pid = Binder.getCallingPid()
                // A pid of zero or less is not stored. A pid already in the bundle is kept;
                // otherwise -1 marks it as unknown.
                if (pid > 0) msg.data.putInt("data_calling_pid", pid)
                else if (!msg.data.containsKey("data_calling_pid")) msg.data.putInt("data_calling_pid", -1)
            }
        }
        return super.sendMessageAtTime(msg, uptimeMillis)
    }

    override fun handleMessage(msg: Message) {
        when (kind) {
            0 -> {
                val listener = target as LongPressTouchListener
                when (msg.what) {
                    1 -> {
                        listener.lastTickTime = SystemClock.elapsedRealtime()
                        listener.currentDelay = listener.defaultDelay
                        sendEmptyMessageDelayed(2, listener.currentDelay.toLong())
                        listener.onTick.invoke()
                    }
                    2 -> {
                        // Shortens the repeat delay the longer the press is held, down to minDelay
                        val delay = listener.currentDelay.toFloat()
                        // The delay shrinks in proportion to the time since the last tick. With
                        // currentDelay 500 and 500 ms elapsed: (1 - 0.5 * 0.22) * 500 = 445. Gaps
                        // beyond about 4.5 s make the factor negative, and minDelay 60 is the
                        // floor either way.
                        listener.currentDelay = max(((1 - (SystemClock.elapsedRealtime() - listener.lastTickTime) / 1000f * listener.decayRate) * delay).toInt(), listener.minDelay)
                        listener.lastTickTime = SystemClock.elapsedRealtime()
                        listener.onTick.invoke()
                        sendEmptyMessageDelayed(2, listener.currentDelay.toLong())
                    }
                }
            }
            1 -> {
                val processor = target as EffectProcessor
                val listener = processor.listener
                if(listener != null) {
                    // The byte position becomes milliseconds, then a percentage of sampleCount.
                    // With bytesPerSecond 176400 and position 882000 that is 5000 ms; with
                    // sampleCount 20000, 5000 / 200 = 25%. A bytesPerSecond of zero throws
                    // ArithmeticException.
                    val ms = (processor.position * 1000L / processor.bytesPerSecond)
                    val progress = (ms / (processor.sampleCount / 100f)).toInt()
                    // Only 0 to 99 is shown, so 100% and out-of-range values leave the text
                    // unchanged.
                    if(progress in 0 until 100) {
                        listener.activity.recordingStatusText?.text = "$progress%"
                    }
                }
            }
            // Kind 3 holds the dialog through a WeakReference, so the click listener may receive
            // null once it has been collected.
            3 -> {
                when(msg.what) {
                    // Button codes are the negative DialogInterface constants, so they cannot
                    // collide with the dismiss code 1. msg.obj must be an OnClickListener for
                    // buttons and a DialogInterface for 1.
                    DialogInterface.BUTTON_POSITIVE,
                        DialogInterface.BUTTON_NEGATIVE,
                        DialogInterface.BUTTON_NEUTRAL -> {
                        (msg.obj as DialogInterface.OnClickListener).onClick((target as WeakReference<DialogInterface>).get(), msg.what)
                    }
                    1 -> (msg.obj as DialogInterface).dismiss()
                }
            }
            // Kind 4 repeats a step while a section edge is held: what 0 moves by -arg1, what 1 by
            // +arg1. Any other what is ignored.
            4 -> {
                if (msg.what != 0 && msg.what != 1) return
                var delta: Int = if(msg.what == 0) -msg.arg1 else msg.arg1
                val section = target as CutSection
                val owner = section.owner
                var moved = true
                if (owner != null) {
                    val timeline = owner.timeline
                    val indicatorBounds = timeline.frame
                    val sectionBounds = section.bounds
                    // Keeps the indicator from moving past the section's edges
                    if(msg.what == 1) {
                        // For example, indicator left 100, section left 130 and arg1 50 give delta
                        // 30, so the indicator's left stops exactly at the section's left.
                        if(indicatorBounds.left + delta > sectionBounds.left) {
                            delta = sectionBounds.left - indicatorBounds.left
                        }
                    }
                    if(msg.what == 0) {
                        // This is the mirror case for what 0: the indicator's right stops at the
                        // section's right.
                        if(indicatorBounds.right + delta < sectionBounds.right) {
                            delta = sectionBounds.right - indicatorBounds.right
                        }
                    }
                    val adjustStart = msg.what == 1
                    // A clamped delta of zero means the edge was reached, and that ends the 50 ms
                    // repeat below.
                    moved = delta != 0
                    if(moved) {
                        owner.interrupted = true
                        // The width grows by |delta| in either direction and never ends below
                        // section.position.
                        section.resize(max(section.width + abs(delta), section.position), adjustStart)
                        // Every other section and the timeline shift by the same delta, so they
                        // keep their places relative to each other.
                        for (sec in owner.sectionList.items as ArrayList<CutSection>) {
                            if (sec != section) sec.shift(delta)
                        }
                        timeline.moveBy(delta)
                        // This is computed after timeline.moveBy so it uses the new frame.
                        section.dragOffset = section.bounds.left - timeline.frame.left
                        owner.invalidate()

                        val indicatorListener = owner.indicatorListener
                        if (indicatorListener != null) {
                            val time = owner.indicatorTime
                            (indicatorListener as PickerHost).updateTimeLabel(time, false)
                        }
                        owner.notifySectionChanged()
                    }
                }
                // With no owner, moved stays true and the message keeps repeating every 50 ms
                // until what 0 or 1 is removed.
                if (moved) {
                    // A new Message is needed because the Looper recycles msg once handleMessage
                    // returns.
                    val resend = obtainMessage().apply {
                        what = msg.what
                        arg1 = msg.arg1
                    }
                    sendMessageDelayed(resend, 50L)
                }
            }
            // Kind 5 turns a held touch into a drag when what is 2. It clears the selection and
            // stops the parent from intercepting before starting the drag from the down event. Any
            // other what throws.
            5 -> {
                when(msg.what) {
                    2 -> {
                        val handler = target as MixTouchHandler
                        // Removing pending 2s keeps the drag from starting twice.
                        handler.handler.removeMessages(2)
                        handler.dragging = true
                        val listener = handler.listener
                        if(listener != null) {
                            val downEvent = handler.downEvent
                            val parent = listener.target as MixGroupView
                            parent.clearSelection()
                            parent.notifySelectionChanged()
                            parent.parent.requestDisallowInterceptTouchEvent(true)
                            parent.dragHelper.startDrag(downEvent)
                        }
                    }
                    else -> throw RuntimeException("Unknown message $msg")
                }
            }
            6 -> {
                val view = target as MixHorizontalScrollView
                // Messages after detach are ignored. What 1 clears the scrolling flags and syncs
                // the seek state to scrollX.
                if(!view.detached) {
                    if (msg.what == 1) {
                        view.scrollStarted = false
                        val scrollListener = view.scrollListener
                        if (scrollListener != null) {
                            val x = view.scrollX
                            val seekView = scrollListener as MixSeekGroupView
                            val state = seekView.seekState
                            // A negative scrollX, as during overscroll, maps to time 0.
                            val time = seekView.timeScale.pixelToTime(max(0, x))
                            // For example, baseTime 8000, scrolled time 5000 and currentTime()
                            // 6000 give a shift of 3000, and baseTime becomes 9000.
                            if (state.anchored) {
                                val shift = state.baseTime - time
                                state.baseTime = state.currentTime() + shift
                                state.seekTo(state.currentTime(), true)
                            } else {
                                state.scrollOffset = -time
                            }
                            seekView.scrolling = false
                            view.scrolledWhileTouching = false
                        }
                    }
                }
            }
            8 -> {
                val view = target as SimpleAudioPlayView
                // Kind 8 runs only while the player is playing, so a paused player gets no volume
                // or progress updates.
                if(view.player.isPlaying()) {
                    val tp = msg.obj as String
                    val msDuration = view.player.getDuration().toInt()
                    if(msDuration > 0)
                        view.totalDuration = msDuration
                    var msCurrent = view.player.getCurrentPosition()
                    // With keepSelection, playback is held to rangeStart..rangeEnd. Before the
                    // start it jumps to rangeStart; past a non-zero rangeEnd it loops back to
                    // rangeStart. A rangeEnd of 0 means no end.
                    if(view.keepSelection) {
                        if (msCurrent < view.rangeStart) {
                            msCurrent = view.rangeStart.also {
                                view.seekTo(it, true)
                            }
                        } else {
                            if (view.rangeEnd != 0L && msCurrent > view.rangeEnd) {
                                msCurrent = view.rangeStart.also {
                                    view.seekTo(it, false)
                                }
                            }
                        }
                    } else {
                        // Skips over the cut range
                        if(msCurrent > view.rangeStart) {
                            if(msCurrent < view.rangeEnd) {
                                msCurrent = view.rangeEnd.also {
                                    view.seekTo(it, true)
                                }
                            }
                        }
                    }
                    // This loop runs once and serves as a block, so each early break can restore
                    // targetVolume. msTotal and msCurr are measured on the audio that is kept.
                    done@while(true) {
                        val msTotal: Long
                        val msCurr: Long
                        when {
                            view.keepSelection -> {
                                if (msCurrent < view.rangeStart) {
                                    view.setVolume(view.targetVolume)
                                    break@done
                                } else {
                                    if(view.rangeEnd == 0L || msCurrent > view.rangeEnd) {
                                        view.setVolume(view.targetVolume)
                                        break@done
                                    }
                                    // For example, range 10000 to 20000 at position 11000 gives
                                    // msCurr 1000 of msTotal 10000.
                                    msTotal = view.rangeEnd - view.rangeStart
                                    msCurr = msCurrent - view.rangeStart
                                }
                            }
                            else -> {
                                // The cut range is removed from the length. For example, duration
                                // 60000 with a cut of 10000 to 20000 gives msTotal 50000, and
                                // position 25000 gives msCurr 15000.
                                msTotal = view.duration + view.rangeStart - view.rangeEnd
                                if (msCurrent < view.rangeStart) {
                                    msCurr = msCurrent
                                } else {
                                    if (msCurrent < view.rangeEnd) {
                                        view.setVolume(view.targetVolume)
                                        break@done
                                    }
                                    msCurr = msCurrent - view.rangeEnd
                                }
                            }
                        }
                        // Fade-in wins when both fades overlap. For example, fadeInMs 2000 with
                        // msCurr 1000 gives half of targetVolume; fadeOutMs 2000 with 500 ms left
                        // gives a quarter.
                        if (view.fadeInMs != 0 && msCurr < view.fadeInMs) {
                            view.player.setVolume(msCurr.toFloat() / view.fadeInMs * view.targetVolume)

                        } else if (view.fadeOutMs != 0) {
                            val remainingMs = (msTotal - msCurr).toInt()
                            if (remainingMs < view.fadeOutMs) {
                                view.player.setVolume(remainingMs.toFloat() / view.fadeOutMs * view.targetVolume)

                            } else {
                                view.player.setVolume(view.targetVolume)

                            }
                        } else {
                            view.player.setVolume(view.targetVolume)

                        }
                        break@done
                    }
                    // This reports the position after any seek correction above, not the raw
                    // player position.
                    view.progressListener?.onProgress(msCurrent)
                }
            }
            else -> {
                // Any other kind steps through segments in listeners. When the position reaches a
                // non-zero lastPosition, the current segment's end, lastIndex advances and
                // playback seeks to the next segment's startMs.
                val playback = target as PlaybackStateHandler
                if(playback.player.isPlaying()) {
                    val tp = msg.obj as String
                    val msDuration = playback.player.getDuration().toInt()
                    if(msDuration > 0)
                        playback.code = msDuration
                    var msCurr = playback.player.getCurrentPosition()
                    val progress = playback.lastPosition
                    if(progress > 0L && msCurr >= progress) {
                        var forward = false
                        // A lastIndex of -1 never advances, and playback just returns to position.
                        when(playback.lastIndex) {
                            -1 -> msCurr = playback.position
                            else -> {
                                val index = ++playback.lastIndex
                                when(index < playback.listeners.size) {
                                    true -> {
                                        when(playback.lastIndex) {
                                            -1 -> {
                                                playback.position = 0L
                                                playback.lastPosition = 0L
                                            }
                                            else -> {
                                                val record = when(playback.lastIndex in 0 until playback.listeners.size) {
                                                    true -> playback.listeners[playback.lastIndex] as PositionHolder?
                                                    false -> null
                                                }
                                                if(record != null) {
                                                    playback.position = record.startMs
                                                    playback.lastPosition = record.endMs
                                                }
                                            }
                                        }
                                        msCurr = playback.position
                                        forward = true
                                    }
                                    false -> {
                                        // Past the last segment, lastIndex is clamped to the last
                                        // entry and playback seeks 100 ms past position, or to 0
                                        // when position is 0.
                                        playback.lastIndex = playback.listeners.size - 1
                                        msCurr = when(playback.position) {
                                            0L -> 0L
                                            else -> playback.position + 100L
                                        }
                                    }
                                }
                            }
                        }
                        // forward is true only when a new segment was entered.
                        playback.seekAndPlay(msCurr, forward)
                    }
                    playback.completionCallback?.onPositionChanged(msCurr)
                }
            }
        }
    }
}
