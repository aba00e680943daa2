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

/**
 * Streams 16-bit stereo audio at 44100 Hz. A decoder thread (RunEngineThread kind 0) and a player
 * thread (kind 1) are started together on the first play().
 */
class AudioPlayer {
    var soundFx: SoundFX? = null
    val chunkSize: Int
    val bufferSize: Int
    val mixSize: Int
    val running: AtomicBoolean
    var playerThread: MixThread? = null
    var decoderThread: MixThread? = null
    @Volatile var enabled: Boolean
    val finishing: AtomicBoolean
    val stateLock = BlockingFlag()
    val writeSignal = BlockingFlag()
    val resumeSignal = BlockingFlag()
    val uiHandler = Handler(Looper.getMainLooper())
    val uiTargets = ArrayList<BaseActivityHolder>()
    val tickTargets = ArrayList<ActivityHolder>()
    
    @Volatile var segments: ChordSegments? = null
    
    var sourceList: ArrayList<Any>? = null
    val trackWrapper: AudioOutput
    val chunkBuffer: ByteArray
    val mixBuffer: ByteArray
    val ringBuffer: RingBuffer
    val mixer: CompressorEngine
    val meterLimiter: AudioLimiter
    val scratch: IntArray
    var inputBuffer = FloatArray(0)
    var outputBuffer = FloatArray(0)
    var sampleBufferA = IntArray(0)
    var sampleBufferB = IntArray(0)
    var chunks: Array<ByteArray>? = null
    @Volatile var ready: Boolean = false
    @Volatile var seekRequested: Boolean = false
    @Volatile var effectConfig: SoundEffectPreset? = null
    val pendingEvents = ConcurrentLinkedQueue<Any>()
    val monitor = Any()
    @Volatile var pauseRequested: Boolean = false
    @Volatile var stopped: Boolean = false
    @Volatile var seekTargetMs: Long = -1L
    @Volatile var pendingSeekMs: Long = -1L
    @Volatile var beatsPerBar: Int = 4
    @Volatile var beatUnit: Int = 4
    @Volatile var metronomeVolume: Float = 0.6f
    @Volatile var pitchShift: Float = 0.0f
    @Volatile var speed: Float = 1.0f
    @Volatile var bpm: Int = 120
    @Volatile var settings: CompressorSettings = CompressorSettings()
    
    val tone1000Hz = TimeFormat.generateTone(1000.0)
    val tone1500Hz = TimeFormat.generateTone(1500.0)
    @Volatile var resumeAfterSeek: Boolean = false
    @Volatile var needsRestart: Boolean = false
    var lastReportedMs: Long = 0L
    @Volatile var currentFrames: Long = 0L
    @Volatile var baseFrames: Long = 0L
    @Volatile var offsetFrames: Long = 0L
    @Volatile var anchorFrames: Long = 0L
    @Volatile var segmentEndMs: Long = 0L
    val sampleRate: Int = 44100
    val channelCount: Int = 2
    val bytesPerSample: Int = 2
    @Volatile var writtenFrames: Long = 0L
    var focusRequest: AudioFocusRequest? = null
    var audioManager: AudioManager? = null
    
    var startTask: AudioFocusHandler? = null

    // Names the chord screen and its metronome sheet use.
    @Volatile var metronomePan: Float = 0.0f
    @Volatile var metronomeRate: Float = 1.0f
    @Volatile var metronomeEnabled: Boolean = false
    /** Whether loading tracks may start playback by itself. */
    var autoPlay: Boolean = true
    /** The screens told of position ticks and of play/stop; the same lists the engine reports to. */
    val progressListeners get() = tickTargets
    val stateListeners get() = uiTargets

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

    fun isTrackActive(): Boolean = !trackWrapper.isPlaying()

    /**
     * Position offsets are zeroed first. Pause and flush run only on an initialized track, and a
     * state error there is ignored so the threads are still shut down.
     */
    fun stop() {
        offsetFrames = 0L
        writtenFrames = 0L
        val track = trackWrapper.track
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
            // Wakes the player thread if it is blocked on writeSignal, so it doesn't stay parked
            // after running is cleared.
            writeSignal.release()
        }
        decoderThread?.interrupt()
        // Iterates a copy so the callbacks can't disturb the loop; null entries are skipped.
        for (target in ArrayList<BaseActivityHolder?>(uiTargets)) {
            if (target != null) {
                when (target.kind) {
                    0 -> (target.activity as ChordPlayActivity).playButton.setImageResource(R.drawable.ic_play_circle)
                    else -> (target.activity as KaraokeActivity).setKeepScreenOn(false)
                }
            }
        }
        // With no tick targets left, later progress ticks update nothing.
        tickTargets.clear()
        val g0 = audioManager
        if (g0 != null) {
            val h0 = focusRequest
            if (h0 != null) {
                g0.abandonAudioFocusRequest(h0)
                focusRequest = null
            }
        }
    }

    fun seek(ms: Long) {
        // Ignored until a segment end is set. Playback continues after the seek only if the track
        // is playing now.
        if (segmentEndMs != 0L) {
            seekTo(ms, trackWrapper.isPlaying())
        }
    }

    fun seekTo(seekMs: Long, resume: Boolean) {
        resumeAfterSeek = resume
        // With the offset equal to the base, currentPositionMs() reads straight from
        // currentFrames. Example: 2500 ms gives 2.5 × 44100 = 110250 frames.
        offsetFrames = baseFrames
        currentFrames = (seekMs / 1000.0f * sampleRate).toLong()
        // Compressor and limiter state from the old position is dropped so it doesn't carry into
        // the new audio.
        mixer.reset()
        meterLimiter.reset()
        seekRequested = true
        // If the engine is parked on stateLock, it gets the target, is woken through resumeSignal,
        // and a tick is posted so the UI shows the new position at once. Otherwise the running
        // writer gets a pending seek and a restart.
        val a = synchronized(stateLock) { stateLock.waiting }
        if (a) {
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
        val b1 = currentPositionMs()
        val z: Boolean = trackWrapper.isPlaying().let { it } && !needsRestart
        val l = ms.toLong()
        segmentEndMs = l
        // The position is capped at the new end: at 90000 ms with an end of 60000 ms, playback
        // goes on from 60000.
        val current = if (b1 >= l) l else b1
        // While playing and not restarting, this returns before segments are replaced; only the
        // end is updated.
        if (decoderThread != null && z && !stopped) return
        segments = ChordSegments(list)
        // Before the engine threads exist, only the start position is stored and earlier seeks are
        // discarded.
        if (decoderThread == null) {
            currentFrames = (current / 1000.0f * sampleRate).toLong()
            anchorFrames = currentFrames
            pendingSeekMs = -1L
            seekTargetMs = -1L
            return
        }
        needsRestart = true
        seekTo(current, z)
    }

    fun setTempo(value: Int) {
        bpm = maxOf(1, value)
        // The meter is always reset to 4/4, whatever value is passed.
        beatsPerBar = maxOf(1, 4)
        beatUnit = 4
    }

    fun play() {
        // Needs either a source list or segments, plus a non-zero end.
        if (sourceList == null && segments == null || segmentEndMs == 0L) return
        needsRestart = false
        // Both engine threads are created once, together, on the first play.
        if (decoderThread == null) {
            decoderThread = MixThread(this, 0).also { it.start() }
            playerThread = MixThread(this, 1).also { it.start() }
        }
        stopped = false
        val a = trackWrapper
        // 1 is AudioTrack.STATE_INITIALIZED. A failing play() is only logged.
        if (a.track.state == 1) {
            a.stalled = false
            try { a.track.play() } catch (e: Exception) { e.printStackTrace() }
        }
        // Releases the engine if it is waiting on stateLock.
        stateLock.release()
        uiHandler.post(PlaybackTask(this, 0))
        if (audioManager == null) {
            audioManager = AppInfo.instance.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        }
        val g0 = audioManager
        // Any previous focus request is given up before the new start is scheduled.
        if (g0 != null) {
            val h0 = focusRequest
            if (h0 != null) {
                g0.abandonAudioFocusRequest(h0)
                focusRequest = null
            }
        }
        
        startTask = AudioFocusHandler(this, 0)
        val l = MultiTask(this, 3)
        ExecutorHolder.executor.execute { l() }
    }

    companion object {
        @JvmStatic
        fun copyEffects(c: SoundEffectPreset?): ArrayList<SoundFXBeanValue> {
            val list = ArrayList<SoundFXBeanValue>()
            if (c == null) return list
            for (value in c.values) if (value != null) list.add(value.copy())
            return list
        }
    }

    init {
        // 176400 bytes is one second of 44100 Hz stereo 16-bit audio, so a chunk is 40 ms, or 7056
        // bytes.
        val i1 = (176400 * 0.04f).toInt()
        chunkSize = i1
        chunkBuffer = ByteArray(i1)
        this.trackWrapper = AudioOutput(i1)
        mixSize = this.chunkSize
        mixBuffer = ByteArray(this.mixSize)
        // 529200 bytes is three seconds of audio. The ring buffer holds four times that, 2116800
        // bytes or 12 seconds.
        this.bufferSize = 529200
        this.ringBuffer = RingBuffer(529200 * 2 * 2)
        this.mixer = CompressorEngine(44100, 2, 2)
        this.mixer.setSettings(settings)
        this.meterLimiter = AudioLimiter(44100, 2, 2)
        // One int for each 16-bit sample of a mix chunk: 7056 / 2 = 3528.
        this.scratch = IntArray(this.mixSize / 2)
        enabled = true
        finishing = AtomicBoolean(false)
        running = AtomicBoolean(true)
    }
}
