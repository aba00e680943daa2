/*
 * Plays audio through an AudioTrack wrapper, with two MixThread workers that are started on the
 * first play() and coordinated through volatile fields and three BlockingFlag signals. The UI side
 * sets a segment with setSegment, starts with play, moves with seek or seekTo, and ends with stop
 * or release. These calls mostly write shared fields such as currentFrames, pendingSeekMs and
 * needsRestart and then release a signal. Position is kept in frames at 44100 per second and
 * converted to milliseconds on demand. Screen updates go out as PlaybackTask runnables posted to
 * the main looper, and audio focus is given up on stop and requested again on play.
 */
package app.audio2

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import app.chord.ChordSegments
import app.executor.ExecutorHolder
import app.media2.AppInfo
import app.sound.preset.SoundEffectPreset
import app.task4.MultiTask
import app.ui.listener.ActivityHolder
import app.ui.listener.BaseActivityHolder
import util.TimeFormat
import com.welnedor.soundfx.SoundFX
import com.welnedor.soundfx.config.SoundFXBeanValue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

class AudioPlayer {
    @JvmField
    var soundFx: SoundFX? = null
    @JvmField
    val chunkSize: Int
    @JvmField
    val bufferSize: Int
    @JvmField
    val mixSize: Int
    @JvmField
    val running: AtomicBoolean
    @JvmField
    var playerThread: MixThread? = null
    @JvmField
    var decoderThread: MixThread? = null
    @JvmField
    @Volatile var enabled: Boolean
    @JvmField
    val finishing: AtomicBoolean
    /**
     * play() releases it, and seekTo reads its waiting flag inside a synchronized block to choose
     * between resuming a waiting engine and restarting a running one.
     */
    @JvmField
    val stateLock = BlockingFlag()
    /**
     * Released by seekTo when no thread waits on stateLock, and by stop() right after the player
     * thread is interrupted.
     */
    @JvmField
    val writeSignal = BlockingFlag()
    @JvmField
    val resumeSignal = BlockingFlag()
    @JvmField
    val uiHandler = Handler(Looper.getMainLooper())
    @JvmField
    val uiTargets = ArrayList<BaseActivityHolder>()
    @JvmField
    val tickTargets = ArrayList<ActivityHolder>()
    
    @JvmField
    @Volatile var segments: ChordSegments? = null
    
    @JvmField
    var sourceList: ArrayList<Any>? = null
    @JvmField
    val trackWrapper: AudioOutput
    @JvmField
    val chunkBuffer: ByteArray
    @JvmField
    val mixBuffer: ByteArray
    @JvmField
    val ringBuffer: RingBuffer
    @JvmField
    val mixer: CompressorEngine
    @JvmField
    val meterLimiter: AudioLimiter
    @JvmField
    val scratch: IntArray
    @JvmField
    var inputBuffer = FloatArray(0)
    @JvmField
    var outputBuffer = FloatArray(0)
    @JvmField
    var sampleBufferA = IntArray(0)
    @JvmField
    var sampleBufferB = IntArray(0)
    @JvmField
    var chunks: Array<ByteArray>? = null
    @JvmField
    @Volatile var ready: Boolean = false
    @JvmField
    @Volatile var seekRequested: Boolean = false
    @JvmField
    @Volatile var effectConfig: SoundEffectPreset? = null
    @JvmField
    val pendingEvents = ConcurrentLinkedQueue<Any>()
    @JvmField
    val monitor = Any()
    @JvmField
    @Volatile var pauseRequested: Boolean = false
    @JvmField
    @Volatile var stopped: Boolean = false
    /**
     * -1 means no seek is pending. seekTo sets either this field or pendingSeekMs and sets the
     * other to -1, and setSegment clears both when no decoder thread exists.
     */
    @JvmField
    @Volatile var seekTargetMs: Long = -1L
    @JvmField
    @Volatile var pendingSeekMs: Long = -1L
    @JvmField
    @Volatile var beatsPerBar: Int = 4
    @JvmField
    @Volatile var beatUnit: Int = 4
    @JvmField
    @Volatile var metronomeVolume: Float = 0.6f
    @JvmField
    @Volatile var pitchShift: Float = 0.0f
    @JvmField
    @Volatile var speed: Float = 1.0f
    @JvmField
    @Volatile var bpm: Int = 120
    @JvmField
    @Volatile var settings: CompressorSettings = CompressorSettings()
    
    @JvmField
    val tone1000Hz = TimeFormat.generateTone(1000.0)
    @JvmField
    val tone1500Hz = TimeFormat.generateTone(1500.0)
    @JvmField
    @Volatile var resumeAfterSeek: Boolean = false
    @JvmField
    @Volatile var needsRestart: Boolean = false
    /**
     * Read and written only by the tick task on the main thread, so that a position is reported
     * only when it changes.
     */
    @JvmField
    var lastReportedMs: Long = 0L
    @JvmField
    @Volatile var currentFrames: Long = 0L
    @JvmField
    @Volatile var baseFrames: Long = 0L
    /**
     * currentPositionMs adds baseFrames and subtracts this field, so seekTo sets it equal to
     * baseFrames to make the position equal currentFrames exactly.
     */
    @JvmField
    @Volatile var offsetFrames: Long = 0L
    @JvmField
    @Volatile var anchorFrames: Long = 0L
    @JvmField
    @Volatile var segmentEndMs: Long = 0L
    @JvmField
    val sampleRate: Int = 44100
    @JvmField
    val channelCount: Int = 2
    @JvmField
    val bytesPerSample: Int = 2
    @JvmField
    @Volatile var writtenFrames: Long = 0L
    @JvmField
    var focusRequest: AudioFocusRequest? = null
    @JvmField
    var audioManager: AudioManager? = null
    
    @JvmField
    var startTask: AudioFocusHandler? = null

    // Names the chord screen and its metronome sheet use.
    @JvmField
    @Volatile var metronomePan: Float = 0.0f
    @JvmField
    @Volatile var metronomeRate: Float = 1.0f
    @JvmField
    @Volatile var metronomeEnabled: Boolean = false
    /** Whether loading tracks may start playback by itself. */
    @JvmField
    var autoPlay: Boolean = true
    /** The screens told of position ticks and of play/stop; the same lists the engine reports to. */
    val progressListeners get() = tickTargets
    val stateListeners get() = uiTargets

    /** The sound effect as the effect sheet sets it, and whether it changes the sound. */
    var effectPreset: SoundEffectPreset?
        get() = effectConfig
        set(value) { effectConfig = value }
    @JvmField
    @Volatile var effectEnabled: Boolean = false
    /** Commands the engine thread applies between chunks (the same queue as pendingEvents). */
    val commandQueue get() = pendingEvents

    /** The playback position in ms, as the karaoke screen reads it. */
    val audioPosition: Long get() = currentPositionMs()

    /** Stops the engine for good and frees the audio output. */
    fun release() {
        stop()
        try { trackWrapper.track.release() } catch (e: Exception) { e.printStackTrace() }
    }

    // Frames played since the last seek, converted to milliseconds.
    fun currentPositionMs(): Long =
        (currentFrames + baseFrames - offsetFrames) * 1000L / sampleRate

    fun isNotPlaying(): Boolean = !trackWrapper.isPlaying()

    fun stop() {
        offsetFrames = 0L
        // Both counters go back to 0 so the next position does not carry a leftover offset.
        writtenFrames = 0L
        val track = trackWrapper.track
        // pause() and flush() are called only on an initialized track, and an
        // IllegalStateException from them is ignored so the threads below are still stopped.
        if (track.state == AudioTrack.STATE_INITIALIZED) {
            try {
                track.pause()
                track.flush()
            } catch (_: IllegalStateException) {
            }
        }
        running.set(false)
        val threadA = playerThread
        if (threadA != null) {
            threadA.interrupt()
            // The signal is released after the interrupt so that a player thread waiting on it
            // wakes up and sees running as false.
            writeSignal.release()
        }
        decoderThread?.interrupt()
        // Iterating over a copy leaves the loop unaffected if uiTargets changes while the icons
        // are reset.
        for (target in ArrayList<BaseActivityHolder?>(uiTargets)) {
            if (target != null) {
                when (target.kind) {
                    0 -> (target.activity as ChordPlayActivity).playButton.setImageResource(R.drawable.ic_play_circle)
                    else -> (target.activity as KaraokeActivity).setKeepScreenOn(false)
                }
            }
        }
        // Tick listeners are dropped, so after a stop screens must register again to get position
        // ticks.
        tickTargets.clear()
        val manager = audioManager
        if (manager != null) {
            val request = focusRequest
            if (request != null) {
                manager.abandonAudioFocusRequest(request)
                focusRequest = null
            }
        }
    }

    fun seek(ms: Long) {
        if (segmentEndMs != 0L) {
            seekTo(ms, trackWrapper.isPlaying())
        }
    }

    fun seekTo(seekMs: Long, resume: Boolean) {
        resumeAfterSeek = resume
        offsetFrames = baseFrames
        // Milliseconds become frames, for example 1500 ms gives 1.5 × 44100 = 66150 frames.
        currentFrames = (seekMs / 1000.0f * sampleRate).toLong()
        mixer.reset()
        meterLimiter.reset()
        seekRequested = true
        val waiting = synchronized(stateLock) { stateLock.waiting }
        // A waiting engine gets the target directly and is resumed, and a tick is posted so that
        // the screens show the new position at once. A running engine gets pendingSeekMs and
        // needsRestart instead.
        if (waiting) {
            seekTargetMs = seekMs
            pendingSeekMs = -1L
            finishing.set(false)
            resumeSignal.release()
            uiHandler.post(PlaybackTask(this, 1))
        } else {
            pendingSeekMs = seekMs
            needsRestart = true
            finishing.set(false)
            writeSignal.release()
        }
    }

    fun setSegment(ms: Int, list: ArrayList<Any>) {
        val position = currentPositionMs()
        val playing: Boolean = trackWrapper.isPlaying() && !needsRestart
        val endMs = ms.toLong()
        segmentEndMs = endMs
        // The position is clamped to the new end, for example 5000 ms with ms = 3000 gives 3000.
        val current = if (position >= endMs) endMs else position
        // While the engine plays, only segmentEndMs changes and the segment list is kept.
        if (decoderThread != null && playing && !stopped) return
        segments = ChordSegments(list)
        // With no decoder thread yet, the position is only stored, and the first play() starts
        // from anchorFrames.
        if (decoderThread == null) {
            currentFrames = (current / 1000.0f * sampleRate).toLong()
            anchorFrames = currentFrames
            pendingSeekMs = -1L
            seekTargetMs = -1L
            return
        }
        needsRestart = true
        seekTo(current, playing)
    }

    fun setTempo(value: Int) {
        bpm = maxOf(1, value)
        // The meter is always reset to 4/4, whatever value is passed.
        beatsPerBar = maxOf(1, 4)
        beatUnit = 4
    }

    fun play() {
        // The condition groups as (sourceList == null && segments == null) || segmentEndMs == 0L,
        // so a zero end blocks playback even when sources exist.
        if (sourceList == null && segments == null || segmentEndMs == 0L) return
        needsRestart = false
        // The worker threads are created only when decoderThread is still null, and stop() does
        // not clear that field.
        if (decoderThread == null) {
            decoderThread = MixThread(this, 0).also { it.start() }
            playerThread = MixThread(this, 1).also { it.start() }
        }
        stopped = false
        val output = trackWrapper
        // A failing play() is only logged.
        if (output.track.state == AudioTrack.STATE_INITIALIZED) {
            output.stalled = false
            try { output.track.play() } catch (e: Exception) { e.printStackTrace() }
        }
        stateLock.release()
        uiHandler.post(PlaybackTask(this, 0))
        if (audioManager == null) {
            audioManager = AppInfo.instance.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        }
        val manager = audioManager
        if (manager != null) {
            val request = focusRequest
            if (request != null) {
                manager.abandonAudioFocusRequest(request)
                focusRequest = null
            }
        }
        
        // Any old focus request is given up first, and then the focus handler and MultiTask kind 3
        // run on the shared executor, off the calling thread.
        startTask = AudioFocusHandler(this, 0)
        val task = MultiTask(this, 3)
        ExecutorHolder.executor.execute { task() }
    }

    companion object {
        /** The effect values a preset applies, copied for the engine thread. */
        @JvmStatic
        fun buildEffects(preset: SoundEffectPreset?): ArrayList<SoundFXBeanValue> = copyEffects(preset)

        @JvmStatic
        fun copyEffects(c: SoundEffectPreset?): ArrayList<SoundFXBeanValue> {
            val list = ArrayList<SoundFXBeanValue>()
            if (c == null) return list
            // Null entries are skipped, and a non-null value that is not a SoundFXBeanValue makes
            // the cast throw ClassCastException.
            for (value in c.values) if (value != null) list.add((value as SoundFXBeanValue).copy())
            return list
        }
    }

    init {
        val i1 = (176400 * 0.04f).toInt()
        chunkSize = i1
        chunkBuffer = ByteArray(i1)
        this.trackWrapper = AudioOutput(i1)
        mixSize = this.chunkSize
        mixBuffer = ByteArray(this.mixSize)
        this.bufferSize = 529200
        this.ringBuffer = RingBuffer(529200 * 2 * 2)
        this.mixer = CompressorEngine(44100, 2, 2)
        this.mixer.setSettings(settings)
        this.meterLimiter = AudioLimiter(44100, 2, 2)
        // One Int per 16-bit sample of a mix chunk: 7056 / 2 = 3528.
        this.scratch = IntArray(this.mixSize / 2)
        enabled = true
        finishing = AtomicBoolean(false)
        running = AtomicBoolean(true)
    }
}
