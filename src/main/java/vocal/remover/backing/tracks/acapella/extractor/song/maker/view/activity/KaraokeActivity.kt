/*
 * Runs a karaoke screen. initViews reads the stems from the intent, gives AudioPlayer one mixer
 * track per accompaniment stem, and wires the permission, picker and export launchers to
 * KaraokeResultHandler kinds. A take moves state from IDLE to RECORDING when AudioRecorder starts,
 * and to PREVIEW only when the listener's onSaved is posted back to the main thread; recordPending
 * locks the buttons in between. A single-thread pitchExecutor runs the reference pitch analysis,
 * the note transcription and the export mix, while the main-thread uiHandler ticks every 200 ms to
 * move the position views and the analysis dialog. Export converts the take to stereo, applies the
 * chosen effect, cuts the accompaniment at the take's start and mixes both into an m4a file.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.audio2.AudioPlayer
import app.audio2.EffectProcessor
import app.audio2.EffectsApplier
import audio.util.AppUtils
import com.welnedor.soundfx.SoundFX
import pcm.AudioFileReader
import app.chord.view.AudioRouteMonitor
import app.common.AudioBuffer
import app.dialogs.VolumeSheetController
import app.dispatch.ActionRunnable
import app.dispatch2.LambdaAction
import app.pitch.LocalStore
import app.pitch.NoteDetector
import app.pitch.PitchDetector
import app.task2.SplitEngine
import app.ui.listener.BackPressCallback
import app.ui.listener.BaseActivityHolder
import app.ui.listener.ActivityHolder
import app.ui.listener.DialogShowListener
import app.ui.listener.KaraokeCallback
import app.ui.listener.KaraokeClickListener
import app.ui.listener.KaraokeHolder
import app.ui.listener.KaraokeResultHandler
import app.ui.listener.KaraokeRunnable
import app.ui.listener.KaraokeState
import app.ui.listener.KaraokeSupplier
import app.ui.listener.KaraokeTask
import app.ui.listener.PlayMode
import app.ui.listener.SeekSource
import app.sound.preset.SoundEffectPreset
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.slider.Slider
import dialog.ActivityDialogBuilder
import dialog.AppDialog
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlin.math.log10
import mixer.AudioSource
import mixer.AudioTrack
import pitch.CurvePoint
import recorder.AudioRecorder
import recorder.RecordingListener
import util.TimeFormat
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.CenterSlider
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke.EmptyLyricsView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke.PitchScoringView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.lyrics.LyricsLrcView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.KaraokeVM

/**
 * Karaoke: sing over a split task's accompaniment while the lyrics scroll and a pitch lane shows
 * the original vocal's melody against the singer's voice, then mix the take with the
 * accompaniment and save it.
 *
 * Started from the task list (TaskListClickListener kind 5) with "k_data" (the task's TaskTracks),
 * "k_task_type" (their stem types) and "k_title". The voice stem (TaskTrack.TYPE_VOICE) gives the
 * reference pitch curve and notes; every other stem is played. Recording follows [KaraokeState]: IDLE, RECORDING
 * (microphone to a WAV take while the accompaniment plays), PREVIEW (a take is ready to save).
 */
class KaraokeActivity : BaseActivity<BaseViewModel>() {

    companion object {
        const val INITIAL_INDEX = 0
        const val DEFAULT_INDEX = 0

        /** Recording needs the reference curve this far past the playback position. */
        const val PITCH_LEAD_MS = 30000L

        /** One latency or offset step, in ms. */
        const val OFFSET_STEP_MS = 10L

        /**
         * Microphone capture rate in Hz. It also sizes the user pitch detector's 10 ms hop: 44100
         * / 100 = 441 samples.
         */
        const val SAMPLE_RATE = 44100

        /** "+3", "0", "-2": a latency or offset in steps. */
        @JvmStatic
        fun formatSignedOffset(steps: Int): String = if (steps > 0) "+$steps" else steps.toString()

        /**
         * Shows the gain as an int percent, for example 100 gives "100%". The dB form is computed
         * only when the gain is applied.
         */
        @JvmStatic
        fun bindRecordGainText(label: TextView, activity: KaraokeActivity) {
            label.text = "${activity.recordGain}%"
        }

        @JvmStatic
        fun bindPlaybackGainText(label: TextView, activity: KaraokeActivity) {
            label.text = "${activity.playbackGain}%"
        }

        /** A gain in percent (100 = unchanged) as decibels; 0 % is taken as -60 dB. */
        @JvmStatic
        fun gainToDecibels(percent: Int): Float =
            if (percent <= 0) -60f else (20.0 * log10(percent / 100.0)).toFloat()

        /** Periodic update while the screen shows: position views and the analysis dialog. */
        @JvmStatic
        fun updateProgressAndPitch(activity: KaraokeActivity) {
            // Ends the 200 ms loop once the activity is going away, so a late tick doesn't touch
            // views of a closing screen.
            if (activity.isFinishing || activity.isDestroyed) return
            // While the user drags, the position shown by applySeekPosition wins over the player's
            // own position.
            if (!activity.seeking) {
                activity.showPosition(activity.player.currentPositionMs())
            }
            // Runs on every tick so the analysis percentage keeps moving as recordedMs grows on
            // the pitch executor.
            activity.updateProgressDialog()
            // Reposts KaraokeRunnable kind 0, the same runnable initEvents posts first, 200 ms
            // later. onDestroy's removeCallbacksAndMessages ends the chain.
            activity.uiHandler.postDelayed(KaraokeRunnable(activity, 0), 200L)
        }
    }

    // ---------------------------------------------------------------- views

    lateinit var toolbar: Toolbar
    lateinit var pitchView: PitchScoringView
    lateinit var lyricsView: LyricsLrcView
    lateinit var emptyLyricsView: EmptyLyricsView
    lateinit var editLyricsButton: View
    lateinit var resetLrcTopButton: View
    lateinit var seekBar: Slider
    lateinit var progressText: TextView
    lateinit var durationText: TextView
    lateinit var settingsButton: View
    lateinit var recordButton: ImageView
    lateinit var abandonButton: View
    lateinit var finishButton: TextView

    @JvmField var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Created on first need by showProgressDialog and reused after that. It shows the reference
     * analysis percentage.
     */
    var progressDialog: AppDialog? = null
    /**
     * The export dialog built in exportKaraokeTrack. dismissRecordingDialog clears it together
     * with recordingStatusText.
     */
    var recordingDialog: Dialog? = null
    /** The export progress label in recordingDialog. */
    var recordingStatusText: TextView? = null
    /**
     * The sound-effect sheet opened by showSoundFxPicker. Its close callback sets this back to
     * null.
     */
    var exportDialogHolder: VolumeSheetController? = null

    // ---------------------------------------------------------------- playback and recording

    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Plays the tracks built by buildTracks. Its position is the clock for the lyrics, the pitch
     * lane, the take start and the user pitch times.
     */
    val player = AudioPlayer()
    /**
     * Writes each take to a WAV file in the cache dir and reports to recordingListener.
     */
    val audioRecorder = AudioRecorder()
    /**
     * A single worker thread, so reference analysis, note transcription, export and the detector
     * release run in submission order and never at the same time.
     */
    val pitchExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val tuner = CurveExtractor()

    /**
     * Each of these is built on first use by a KaraokeSupplier kind (4, 5, 2 and 3). The casts fix
     * the type each kind must return.
     */
    val mixRecorder: AudioBuffer by lazy { KaraokeSupplier(this, 4).invoke() as AudioBuffer }
    val audioRouteMonitor: AudioRouteMonitor by lazy { KaraokeSupplier(this, 5).invoke() as AudioRouteMonitor }
    /**
     * Kept as a Lazy object so onDestroy can check isInitialized and avoid loading the note model
     * only to release it.
     */
    private val noteDetectorLazy = lazy { KaraokeSupplier(this, 2).invoke() as NoteDetector? }
    val noteDetector: NoteDetector? by noteDetectorLazy
    val localStore: LocalStore by lazy { KaraokeSupplier(this, 3).invoke() as LocalStore }

    /**
     * In the code here it changes only on the main thread: startRecording sets RECORDING, onSaved
     * sets PREVIEW, and onError posts IDLE.
     */
    var state = KaraokeState.IDLE
    /**
     * Stems whose files exist, in intent order. Stems with an empty or missing path are dropped by
     * readTracks.
     */
    val tracks = ArrayList<TaskTrack>()
    var taskTitle: String? = null
    var vocalPath: String? = null
    /**
     * The stems that are played. If the only stem is the vocal, it holds the vocal path as well.
     */
    var accompanimentPaths = ArrayList<String>()
    /**
     * Length of the longest stem. If it stays 0, initViews closes the screen.
     */
    var durationMs = 0L
    /**
     * The vocal path plus ".pitch", or empty when there is no vocal stem.
     */
    var pitchCachePath = ""

    /** How far the reference curve has been analysed, in ms. */
    @Volatile var recordedMs = 0L
    /** The reference analysis has ended (or there is no vocal stem to analyse). */
    @Volatile var noAudioSource = false
    /**
     * Volatile because the transcription on pitchExecutor polls it as its cancel check from
     * another thread.
     */
    @Volatile var destroyed = false
    /** An LRC file is being read. */
    var loaded = false
    /**
     * True from the first drag event until commitSeek. It stops the tick from overwriting the
     * dragged position.
     */
    var seeking = false
    /**
     * The last dragged position, or the position kept when a take is paused on stop.
     * startRecording starts the next take there and then clears it.
     */
    @JvmField var pendingSeekMs: Long? = null
    /** A seek to apply once the running recording has stopped. */
    var cancelSeekOnStop: Long? = null
    /**
     * True between asking the recorder to stop and onSaved. It disables the record and finish
     * buttons and makes further record taps do nothing.
     */
    @JvmField var recordPending = false
    /**
     * The current take. It is set on start and again to the saved file in onSaved, and onDestroy
     * keeps this one file.
     */
    @JvmField var recordingFile: File? = null
    /** Playback position where the take starts. */
    var recordingStartMs = 0L
    /** Wall-clock time the take started. */
    @JvmField var recordStartMs = 0L
    /** Length of the last take, in ms. */
    var recordingDurationMs = 0L
    /**
     * Every take file that started successfully. onDestroy deletes all of them except
     * recordingFile.
     */
    val tempFiles = ArrayList<File>()
    val recordedSegments = ArrayList<File>()

    /**
     * Counted in OFFSET_STEP_MS steps and read only at export. For example, 3 steps start the
     * accompaniment cut 30 ms later.
     */
    @JvmField var recordLatency = 0
    /**
     * Counted in OFFSET_STEP_MS steps and becomes each AudioSource's offsetMs. For example, -2
     * gives -20 ms.
     */
    @JvmField var trackOffset = 0
    /**
     * A percent. At export the take's mix volume is recordGain / 100, so 150 gives 1.5.
     */
    @JvmField var recordGain = 100
    /**
     * A percent. It becomes each track's volumeDb through gainToDecibels, and the bed volume
     * (playbackGain / 100) at export.
     */
    var playbackGain = 100
    /**
     * Whether audioRouteMonitor reported an external output when the screen opened.
     */
    @JvmField var resumeOnRoute = false
    /**
     * The chosen effect preset. When it has an enabled value, export shows a prompt first and
     * renderVoice applies the effect.
     */
    var soundFxController: SoundEffectPreset? = null

    /**
     * The running export job. While it is non-null a second export is refused, and renderVoice's
     * copy loop stops once it is cancelled.
     */
    var pendingExport: Future<*>? = null
    var exportEngine: SplitEngine? = null
    var exportFileName: String? = null
    /**
     * exportKaraokeTrack shows the effect prompt only while this is false.
     */
    var cancelPromptShown = false

    lateinit var micPermissionLauncher: ActivityResultLauncher<String>
    lateinit var audioPickLauncher: ActivityResultLauncher<Intent>
    lateinit var lrcPickLauncher: ActivityResultLauncher<String>
    lateinit var exportLauncher: ActivityResultLauncher<Intent>

    /**
     * Built on first use, at startRecording's reset. It receives the microphone buffers in
     * onAudioData.
     */
    val userPitchDetector: PitchDetector by lazy {
        // Mono microphone samples (one sample per frame), an estimate every 10 ms.
        app.pitch.YinPitchDetector(SAMPLE_RATE, 1, SAMPLE_RATE / 100)
    }

    override fun getLayoutId(): Int = R.layout.activity_karaoke

    /**
     * Sets up launchers, views and the player. It finishes the activity early when no stem can be
     * played.
     */
    override fun initViews() {
        // initData casts viewModel to KaraokeVM, so that cast depends on this assignment.
        viewModel = ViewModelProvider(viewModelStore, ViewModelProvider.AndroidViewModelFactory(application))
            .get(KaraokeVM::class.java)
        // registerForActivityResult must be called before the activity is started. Each result
        // goes to KaraokeResultHandler with a kind number fixed per launcher.
        micPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            KaraokeResultHandler(this, 1).onActivityResult(it)
        }
        audioPickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            KaraokeResultHandler(this, 0).onActivityResult(it)
        }
        lrcPickLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) {
            KaraokeResultHandler(this, 2).onActivityResult(it)
        }
        exportLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            KaraokeResultHandler(this, 3).onActivityResult(it)
        }

        // The !! makes a missing view id fail here at once, not later on first use of the lateinit
        // property.
        toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        pitchView = findViewById<PitchScoringView>(R.id.pitch_view)!!
        lyricsView = findViewById<LyricsLrcView>(R.id.lyrics_view)!!
        emptyLyricsView = findViewById<EmptyLyricsView>(R.id.empty_lyrics_view)!!
        editLyricsButton = findViewById<View>(R.id.btn_edit_lyrics)!!
        resetLrcTopButton = findViewById<View>(R.id.btn_reset_lrc)!!
        seekBar = findViewById<Slider>(R.id.seek_bar)!!
        progressText = findViewById<TextView>(R.id.tv_progress)!!
        durationText = findViewById<TextView>(R.id.tv_duration)!!
        settingsButton = findViewById<View>(R.id.btn_settings)!!
        recordButton = findViewById<ImageView>(R.id.btn_record)!!
        abandonButton = findViewById<View>(R.id.btn_abandon)!!
        finishButton = findViewById<TextView>(R.id.btn_finish)!!

        // Fills tracks, the paths and durationMs before any of the view setup below reads them.
        readTracks()
        // No playable stem, or no stem reports a length: there is nothing to sing over, so the
        // screen closes.
        if (accompanimentPaths.isEmpty() || durationMs <= 0L) {
            TimeFormat.showToast(this, R.string.error_unknown)
            finish()
            return
        }
        toolbar.title = taskTitle ?: getString(R.string.app_name)
        seekBar.valueFrom = 0f
        // The slider runs in milliseconds, so its value is the playback position directly.
        seekBar.valueTo = durationMs.toFloat()
        seekBar.value = 0f
        progressText.text = TimeFormat.formatTime(0L)
        durationText.text = TimeFormat.formatTime(durationMs)
        // Starts with the empty-lyrics panel. Lyrics arrive later through the KaraokeVM observer.
        showEmptyLyrics()

        // Gives the player one segment the length of the song, with one track per accompaniment
        // stem. flushRecording rebuilds it the same way.
        player.setSegment(durationMs.toInt(), ArrayList<Any>(buildTracks()))
        player.uiTargets.add(BaseActivityHolder(this, 1))
        player.tickTargets.add(ActivityHolder(this, 1))
        // The route is read once here; later route changes reach the activity through the
        // KaraokeHolder listener.
        audioRouteMonitor.listeners.add(KaraokeHolder(this))
        resumeOnRoute = audioRouteMonitor.hasExternalOutput()
        // Sets the IDLE look: play icon, abandon button hidden, finish button disabled.
        updateRecordButtons()
    }

    /**
     * The observer runs on the main thread for this lifecycle. A null list is passed on as an
     * empty list.
     */
    override fun initData() {
        (viewModel as KaraokeVM).lyricsLines.observe(this, Observer { lines ->
            KaraokeCallback(this, 0).invoke((lines as List<*>?) ?: emptyList<Any>())
        })
    }

    /**
     * Skipped once initViews has called finish, so no listeners, analysis or tick loop start for a
     * closing screen.
     */
    override fun initEvents() {
        if (isFinishing) return
        // Each button gets a KaraokeClickListener whose kind number selects the action.
        toolbar.setNavigationOnClickListener(KaraokeClickListener(this, 4))
        settingsButton.setOnClickListener(KaraokeClickListener(this, 0))
        recordButton.setOnClickListener(KaraokeClickListener(this, 1))
        abandonButton.setOnClickListener(KaraokeClickListener(this, 2))
        finishButton.setOnClickListener(KaraokeClickListener(this, 3))
        editLyricsButton.setOnClickListener(KaraokeClickListener(this, 5))
        resetLrcTopButton.setOnClickListener(KaraokeClickListener(this, 6))
        // The empty-lyrics panel's actions go through KaraokeSupplier kinds 0, 1 and 6.
        emptyLyricsView.onPasteClick = { KaraokeSupplier(this, 0).invoke() }
        emptyLyricsView.onImportLrcClick = { KaraokeSupplier(this, 1).invoke() }
        emptyLyricsView.onHelpClick = { KaraokeSupplier(this, 6).invoke() }
        // Scrubs and seeks from the pitch lane arrive through KaraokeCallback kinds 2 and 3.
        pitchView.setOnScrubListener { KaraokeCallback(this, 2).invoke(it) }
        pitchView.setOnSeekListener { KaraokeCallback(this, 3).invoke(it) }
        // Only user drags are passed on. The value writes in showPosition also fire this listener,
        // with fromUser false.
        seekBar.addOnChangeListener { _, value, fromUser ->
            if (fromUser) applySeekPosition(value.toLong(), SeekSource.SEEK_BAR)
        }
        // A press sets seeking before the first drag event arrives, and the release commits the
        // slider's value.
        seekBar.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
                seeking = true
            }

            override fun onStopTrackingTouch(slider: Slider) {
                commitSeek(slider.value.toLong())
            }
        })
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 0))
        // Starts the reference analysis once, after the listeners are in place.
        startPitchAnalysis()
        // Posts KaraokeRunnable kind 0, the same runnable that updateProgressAndPitch reposts
        // every 200 ms.
        uiHandler.post(KaraokeRunnable(this, 0))
    }

    /** Reads the task's stems from the intent: the vocal (TYPE_VOICE) and the rest. */
    fun readTracks() {
        taskTitle = intent.getStringExtra("k_title")
        // Missing extras become empty lists. That leaves no paths, and initViews then closes the
        // screen.
        val items = intent.getParcelableArrayListExtra<TaskTrack>("k_data") ?: ArrayList()
        val types = intent.getIntegerArrayListExtra("k_task_type") ?: ArrayList()
        for ((index, track) in items.withIndex()) {
            val path = track.getPath()
            // A stem with no path or a deleted file is skipped both for playback and as the vocal.
            if (path.isNullOrEmpty() || !File(path).exists()) continue
            tracks.add(track)
            // Types are matched to stems by index. When the type list is shorter, the stem's own
            // type is used.
            val type = if (index < types.size) types[index] else track.type
            // Only the first voice stem becomes the vocal. A second voice stem is played as
            // accompaniment.
            if (type == TaskTrack.TYPE_VOICE && vocalPath == null) vocalPath = path else accompanimentPaths.add(path)
            // The duration is the longest stem: stems of 180000 ms and 181500 ms give 181500 ms.
            durationMs = maxOf(durationMs, track.getDuration())
        }
        // A task with only a vocal stem still plays it, so there is something to sing along with.
        if (accompanimentPaths.isEmpty() && vocalPath != null) accompanimentPaths.add(vocalPath!!)
        val vocal = vocalPath
        pitchCachePath = if (vocal != null) vocal + ".pitch" else ""
        // With no vocal there is nothing to analyse, so updateProgressDialog treats the analysis
        // as complete at 100%.
        noAudioSource = vocal == null
    }

    /** One mixer track per accompaniment stem, over the whole duration, at the playback gain. */
    fun buildTracks(): ArrayList<AudioTrack> {
        // The AudioSource fields below take milliseconds as Int.
        val length = durationMs.toInt()
        // Computed once for all tracks. For example, 50 % gives about -6.02 dB and 200 % about
        // +6.02 dB.
        val gainDb = gainToDecibels(playbackGain)
        val result = ArrayList<AudioTrack>(accompanimentPaths.size)
        for ((index, path) in accompanimentPaths.withIndex()) {
            // Each source covers the whole stem: start at 0, end and all lengths equal to the
            // duration, at normal speed.
            val source = AudioSource().apply {
                this.path = path
                startMs = 0
                endMs = length
                lengthMs = length
                totalMs = length
                // The same offset for every stem, so the stems stay aligned with each other;
                // trackOffset 5 gives 50 ms.
                offsetMs = (trackOffset * OFFSET_STEP_MS).toInt()
                speed = 1.0f
            }
            result.add(AudioTrack().apply {
                // Index-based names such as karaoke_track_0 keep the names unique per stem.
                name = "karaoke_track_$index"
                enabled = true
                volumeDb = gainDb
                sources = listOf(source)
            })
        }
        return result
    }

    // ---------------------------------------------------------------- state

    fun currentState(): KaraokeState = state

    fun currentMode(): KaraokeState = state

    /**
     * Maps by name, so PlayMode needs a constant for every KaraokeState name; otherwise valueOf
     * throws IllegalArgumentException.
     */
    fun getPlayMode(): PlayMode = PlayMode.valueOf(state.name)

    /**
     * The screen stays on only during a take: startRecording turns this on and stopRecording turns
     * it off.
     */
    fun setKeepScreenOn(on: Boolean) {
        if (on) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * All three controls come from state and recordPending, so call this after either one changes.
     */
    fun updateRecordButtons() {
        recordButton.setImageResource(
            if (state == KaraokeState.RECORDING) R.drawable.ic_pause_circle else R.drawable.ic_play_circle
        )
        // Disabled while a stop is pending, so a second tap can't act before onSaved arrives.
        recordButton.isEnabled = !recordPending
        // INVISIBLE keeps the button's space in the layout while no take exists.
        abandonButton.visibility = if (state == KaraokeState.IDLE) View.INVISIBLE else View.VISIBLE
        finishButton.isEnabled = state != KaraokeState.IDLE && !recordPending
    }

    fun showEmptyLyrics() {
        lyricsView.visibility = View.GONE
        emptyLyricsView.visibility = View.VISIBLE
        editLyricsButton.visibility = View.GONE
        resetLrcTopButton.visibility = View.GONE
    }

    /** Moves the lyrics, pitch lane, seek bar and time text to position (ms). */
    fun showPosition(positionMs: Long) {
        // Clamped, so a player position past the end (181700 ms in a 181500 ms song) shows as
        // 181500 ms.
        val position = positionMs.coerceIn(0L, durationMs)
        lyricsView.updateWipeProgress(position, true)
        pitchView.setPlaybackTimeMs(position)
        // Clamped again to the slider's range, because Slider throws when its value lies outside
        // valueFrom..valueTo.
        seekBar.value = position.toFloat().coerceIn(seekBar.valueFrom, seekBar.valueTo)
        progressText.text = TimeFormat.formatTime(position)
    }

    // ---------------------------------------------------------------- seeking

    /** While a view is dragged: the other views follow, playback moves on commit. */
    fun applySeekPosition(positionMs: Long, source: SeekSource) {
        // Set here as well, so a drag from any source stops the tick from moving the views.
        seeking = true
        // Stored unclamped. commitSeek clamps its own copy, and startRecording may take this as
        // the take's start.
        pendingSeekMs = positionMs
        val position = positionMs.coerceIn(0L, durationMs)
        // The view being dragged is skipped so it isn't moved under the finger. A SEEK_BAR drag
        // updates only the lyrics, the pitch lane and the time text.
        if (source != SeekSource.LYRICS) lyricsView.updateWipeProgress(position, false)
        if (source != SeekSource.PITCH) pitchView.setPlaybackTimeMs(position)
        if (source != SeekSource.SEEK_BAR) seekBar.value = position.toFloat().coerceIn(seekBar.valueFrom, seekBar.valueTo)
        progressText.text = TimeFormat.formatTime(position)
    }

    /** The drag ended at positionMs. A running take is stopped first and the seek follows it. */
    fun commitSeek(positionMs: Long) {
        seeking = false
        val position = positionMs.coerceIn(0L, durationMs)
        // A seek during a take stops the take first. onSaved applies the stored position once the
        // file is saved, so the take keeps the start and length of what was actually sung.
        if (state == KaraokeState.RECORDING) {
            cancelSeekOnStop = position
            recordPending = true
            stopRecording()
            return
        }
        // Cleared so the next take starts at the committed position, not at an older dragged one.
        pendingSeekMs = null
        player.seek(position)
        showPosition(position)
    }

    fun updatePlayback(play: Boolean, positionMs: Long?) {
        // A null position leaves the player where it is, as the preview play and pause toggle
        // does.
        if (positionMs != null) player.seekTo(positionMs, play)
        // needsRestart pauses the engine; stop() would end its threads for good.
        if (play) player.play() else player.needsRestart = true
    }

    // ---------------------------------------------------------------- recording

    fun toggleRecording() {
        when (state) {
            // Recording needs the microphone permission first. A request result arrives through
            // KaraokeResultHandler kind 1.
            KaraokeState.IDLE -> checkMicPermissionAndRecord()
            KaraokeState.RECORDING -> {
                // A stop is already under way, so the tap does nothing.
                if (recordPending) return
                // Takes shorter than 500 ms of playback are refused. For example, starting at
                // 10000 ms and tapping at 10300 ms shows the message.
                if (player.currentPositionMs() - recordingStartMs < 500L) {
                    TimeFormat.showToast(this, R.string.msg_recording_too_short)
                    return
                }
                // A plain stop, so onSaved must not seek afterwards.
                cancelSeekOnStop = null
                recordPending = true
                stopRecording()
            }
            // In PREVIEW a tap only plays or pauses playback; this branch never starts a new take.
            KaraokeState.PREVIEW -> {
                if (player.isNotPlaying()) updatePlayback(true, null) else updatePlayback(false, null)
            }
        }
    }

    fun checkMicPermissionAndRecord() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecording()
        } else {
            micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    fun startRecording() {
        // Guards against a second start, for example a permission result arriving while a take is
        // already running.
        if (state == KaraokeState.RECORDING || isFinishing) return
        // The timestamped name in the cache dir gives each take its own file.
        val file = File(cacheDir, "karaoke_" + System.currentTimeMillis() + ".wav")
        // If the recorder fails to set up or start, state stays IDLE and the file is not added to
        // tempFiles.
        try {
            audioRecorder.outputFile = file
            audioRecorder.listener = recordingListener
            audioRecorder.setupAudioRecord(1, SAMPLE_RATE, 128000, 1, 101)
            audioRecorder.start()
        } catch (e: Exception) {
            e.printStackTrace()
            TimeFormat.showToast(this, R.string.error_unknown)
            return
        }
        // Added only after a successful start, so onDestroy deletes only files the recorder
        // opened.
        tempFiles.add(file)
        recordingFile = file
        // Resets the detector so pitch history from an earlier take doesn't carry into this one.
        userPitchDetector.reset()
        // A pending drag or paused position wins over the player's position, and is then used up.
        val start = pendingSeekMs ?: player.currentPositionMs()
        pendingSeekMs = null
        // Playback starts at the take's start together with the microphone, so the take's first
        // sample lines up with recordingStartMs in the accompaniment.
        updatePlayback(true, start)
        // Export later cuts the accompaniment from this position.
        recordingStartMs = start
        recordStartMs = System.currentTimeMillis()
        state = KaraokeState.RECORDING
        setKeepScreenOn(true)
        updateRecordButtons()
    }

    /** Ends the take; the saved file arrives in recordingListener.onSaved. */
    fun stopRecording() {
        // Only stops a running take. state stays RECORDING until onSaved posts PREVIEW.
        if (state != KaraokeState.RECORDING) return
        // Playback is paused before the recorder is stopped.
        updatePlayback(false, null)
        audioRecorder.stop()
        setKeepScreenOn(false)
    }

    /** The reference analysis fell behind the playback: pause the take until it catches up. */
    fun stopRecordingOnRouteChange() {
        if (state != KaraokeState.RECORDING) return
        // Keeps the current position in pendingSeekMs, so the next startRecording resumes from
        // there.
        pendingSeekMs = player.currentPositionMs()
        stopRecording()
    }

    /** Re-applies latency, offset or gain: the player's tracks are rebuilt. */
    fun flushRecording() {
        // Rebuilds every track so a changed trackOffset or playbackGain reaches the player.
        // recordLatency is used only at export.
        player.setSegment(durationMs.toInt(), ArrayList<Any>(buildTracks()))
    }

    /**
     * Every state change from these callbacks is posted to uiHandler, so it lands on the main
     * thread with the rest of the screen state.
     */
    val recordingListener = object : RecordingListener {
        override fun onStarted() {}

        override fun onPaused() {}

        override fun onStopped() {}

        // durationMillis becomes the take length that export cuts the bed to. startTime is not
        // read.
        override fun onSaved(file: File, durationMillis: Long, startTime: Long) {
            uiHandler.post {
                recordedSegments.add(file)
                recordingFile = file
                recordingDurationMs = durationMillis
                // PREVIEW together with recordPending false enables the finish button in
                // updateRecordButtons.
                state = KaraokeState.PREVIEW
                recordPending = false
                stopPitchTracking()
                updateRecordButtons()
                // A seek stored by commitSeek runs only now, after the recorder has handed over
                // the saved file.
                val seek = cancelSeekOnStop
                cancelSeekOnStop = null
                if (seek != null) {
                    player.seek(seek)
                    showPosition(seek)
                }
            }
        }

        override fun onError(errorCode: Int, message: String?) {
            // Two posts in order: KaraokeRunnable kind 3 runs first, then state returns to IDLE.
            uiHandler.post(KaraokeRunnable(this@KaraokeActivity, 3))
            uiHandler.post { state = KaraokeState.IDLE }
        }

        override fun onProgress(amplitude: Short, durationMillis: Long, remainingMillis: Long) {}

        // Runs for each microphone buffer. Each result carries the playback position, so the pitch
        // lane draws it against the reference curve.
        override fun onAudioData(buffer: ShortArray, length: Int) {
            val results = userPitchDetector.detectPitches(buffer, length, player.currentPositionMs())
            for (result in results) {
                uiHandler.post {
                    // Results whose post arrives after the take has stopped are dropped.
                    if (state == KaraokeState.RECORDING) {
                        pitchView.setCurrentUserPitch(result.midiNote, result.confidence, result.timeMs)
                    }
                }
            }
        }
    }

    fun stopPitchTracking() {
        pitchView.setCurrentUserPitch(null)
    }

    /**
     * Resets the detector as well as clearing the lane, unlike stopPitchTracking, which only
     * clears the lane.
     */
    fun cancelPitchTracking() {
        userPitchDetector.reset()
        stopPitchTracking()
    }

    // ---------------------------------------------------------------- reference pitch

    /** Extracts (or reloads) the vocal stem's pitch curve on the pitch executor. */
    fun startPitchAnalysis() {
        // No vocal stem means there is nothing to analyse; readTracks has already set
        // noAudioSource.
        val vocal = vocalPath ?: return
        // onDestroy sets destroyed before shutting the executor down, and submit throws
        // RejectedExecutionException after shutdown.
        if (destroyed) return
        // The curve job is queued first on the single thread, so note transcription starts only
        // after it ends.
        pitchExecutor.submit(KaraokeTask(this, File(vocal), localStore, false, 0))
        // The vocal's notes, which the sung pitch is scored against, come from the note model
        // (NoteDetector, null when its model can't be loaded).
        pitchExecutor.submit {
            // With no note model the lane keeps only the reference curve.
            val detector = noteDetector ?: return@submit
            // destroyed is passed as the cancel check, so closing the screen can end a long
            // transcription. An exception is printed and the notes are skipped.
            val notes = runCatching { detector.transcribe(File(vocal), durationMs.toInt()) { destroyed } }
                .onFailure { it.printStackTrace() }.getOrNull() ?: return@submit
            // The notes go back to the main thread through SwitchRunnable kind 20.
            runOnUiThread(app.dispatch.SwitchRunnable(20, this, pitch.AnalysisResult(notes)))
        }
    }

    fun showProgressDialog() {
        var dialog = progressDialog
        if (dialog == null) {
            // A max of 100 matches the percent that updateProgressDialog computes.
            val bar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
            bar.max = 100
            dialog = ActivityDialogBuilder(this)
                .setView(bar)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel) { _, _ -> dismissProgressDialog() }
                .create()
            dialog.setOnShowListener(DialogShowListener(dialog, this, 0))
            progressDialog = dialog
        }
        // A reused dialog is shown again only when hidden, so repeated calls don't stack windows.
        if (!dialog.isShowing) dialog.show()
    }

    /** Shows how far the reference analysis is ahead of the playback. */
    fun updateProgressDialog() {
        val dialog = progressDialog ?: return
        if (!dialog.isShowing) return
        // The analysis must reach PITCH_LEAD_MS past the position; at 60000 ms it needs 90000 ms.
        val needed = player.currentPositionMs() + PITCH_LEAD_MS
        // For example, recordedMs 45000 of 90000 needed gives 50. Anything past what is needed is
        // capped at 100.
        val percent = if (noAudioSource || needed <= 0L) 100 else (recordedMs * 100L / needed).toInt().coerceIn(0, 100)
        dialog.setText("$percent%")
        // Once enough has been analysed, the dialog closes and recording starts through the
        // permission check.
        if (percent >= 100) {
            dismissProgressDialog()
            checkMicPermissionAndRecord()
        }
    }

    fun dismissProgressDialog() {
        val dialog = progressDialog
        if (dialog != null && dialog.isShowing && !isFinishing) dialog.dismiss()
    }

    /**
     * Also drops both references, so the next export builds a new dialog and label.
     */
    fun dismissRecordingDialog() {
        val dialog = recordingDialog
        if (dialog != null && dialog.isShowing && !isFinishing) dialog.dismiss()
        recordingDialog = null
        recordingStatusText = null
    }

    // ---------------------------------------------------------------- sound effect

    fun showSoundFxPicker(hint: TextView, recordGainSlider: CenterSlider, recordGainLabel: TextView) {
        // The sheet gets the player, the preset and the record gain in dB. A chosen preset goes to
        // LambdaAction kind 2 with the hint view.
        exportDialogHolder = VolumeSheetController(
            this, player, soundFxController, gainToDecibels(recordGain),
            { preset -> LambdaAction(2, this, hint).invoke(preset) },
            {
                // On close, the slider and label are refreshed from recordGain and the reference
                // to the sheet is dropped.
                recordGainSlider.value = recordGain.toFloat()
                bindRecordGainText(recordGainLabel, this)
                exportDialogHolder = null
            },
        ).also { it.show() }
    }

    // ---------------------------------------------------------------- export

    /**
     * Mixes the take over the accompaniment from where it started and saves the result; the
     * answer goes to KaraokeCallback kind 1.
     */
    fun exportKaraokeTrack() {
        // No take yet means nothing to export.
        val take = recordingFile ?: return
        // Only one export runs at a time; cancelExport clears this.
        if (pendingExport != null) return
        // With a sound effect on, the first export asks first (the prompt's go-on button is KaraokeSupplier 7).
        if (soundFxController?.hasEnabledValue() == true && !cancelPromptShown) return showFxExportPrompt()
        // Uses the external app files dir when available, else internal files. The name is the
        // title plus the current millis, ending in .m4a.
        val out = File(getExternalFilesDir(null) ?: filesDir, (taskTitle ?: "karaoke") + "_" + System.currentTimeMillis() + ".m4a")
        exportFileName = out.absolutePath
        val engine = SplitEngine()
        exportEngine = engine
        // One volume per accompaniment stem; playbackGain 80 gives 0.8 for each.
        val bedVolumes = ArrayList<Float>()
        for (i in accompanimentPaths.indices) bedVolumes.add(playbackGain / 100f)
        // The accompaniment is cut at the take's start, moved by the recording latency, for the
        // take's length; the take is laid over it from its first sample.
        val startSec = maxOf(0L, recordingStartMs + recordLatency * OFFSET_STEP_MS) / 1000f
        // A take of 45500 ms gives 45.5 s, which is the length cut from the bed.
        val takeSec = recordingDurationMs / 1000f
        val status = TextView(this)
        status.text = "0%"
        status.setPadding(48, 48, 48, 48)
        recordingStatusText = status
        recordingDialog = ActivityDialogBuilder(this)
            .setView(status)
            .setCancelable(false)
            .setNegativeButton(R.string.cancel) { _, _ -> cancelExport() }
            .show()
        // Runs on pitchExecutor, so it waits behind any pitch analysis still queued there.
        pendingExport = pitchExecutor.submit {
            val bed = File(cacheDir, "karaoke_bed_" + System.currentTimeMillis() + ".wav")
            var saved: String? = null
            try {
                // WAV in and WAV out for cutting the bed.
                engine.setFormats(".wav", ".wav")
                // A zero-length take makes no bed, so there is no voice and nothing is saved.
                val bedPath = if (takeSec > 0f) engine.mixTracks(ArrayList(accompanimentPaths), bedVolumes, bed.absolutePath, startSec, takeSec, 1f) else null
                // The take is converted and processed only after the bed exists.
                val voice = if (bedPath != null) renderVoice(engine, take, File(cacheDir, "karaoke_voice_" + System.currentTimeMillis() + ".wav")) else null
                // A cancel between the steps skips the final mix.
                if (voice != null && !engine.isCancelled) {
                    engine.setFormats(".wav", ".m4a")
                    // The second pass mixes the bed at 1.0 and the voice at recordGain / 100 into
                    // the m4a output, with start and length both passed as 0.
                    saved = engine.mixTracks(arrayListOf(bedPath, voice.absolutePath), arrayListOf(1f, recordGain / 100f), out.absolutePath, 0f, 0f, 1f)
                    voice.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The bed file is removed in every case; the voice file is removed only after the
                // final mix.
                bed.delete()
                // A failed mix comes back as null: the screen shows the failure.
                uiHandler.post { KaraokeCallback(this, 1).invoke(saved) }
            }
        }
    }

    /** The FX export prompt: KaraokeExportClickListener 0 stays on the screen, 1 goes on to the export. */
    fun showFxExportPrompt() {
        // Holds the activity, KaraokeSupplier kind 7 and the dialog for the prompt's button
        // listeners.
        val prompt = app.listeners.BillingClientWrapper()
        prompt.activity = this
        prompt.supplier = KaraokeSupplier(this, 7)
        val dialog = ActivityDialogBuilder(this).setMessage(R.string.msg_fx_export)
            .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, null).show()
        prompt.dialog = dialog
        // The null listeners given to the builder are replaced here by KaraokeExportClickListener
        // kinds 0 and 1.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setOnClickListener(app.dialogs.KaraokeExportClickListener(prompt, 0))
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener(app.dialogs.KaraokeExportClickListener(prompt, 1))
    }

    /**
     * The take, as the 44.1 kHz stereo EffectProcessor works on, run through it into [out]: the
     * chosen sound effect (a SoundFX set up from the preset) is applied, and the pass moves the
     * export progress label (ActionHandler 1).
     */
    fun renderVoice(engine: SplitEngine, take: File, out: File): File? {
        val stereo = File(cacheDir, "karaoke_stereo_" + System.currentTimeMillis() + ".wav")
        // Converts the mono take to 2 channels at 44100 Hz, overwriting any existing file. A
        // failed command returns null, which skips the final mix.
        if (!(engine.converter as app.media3.MediaConverter).runCommand(stereo.absolutePath,
                arrayListOf("-i", take.absolutePath, "-ac", "2", "-ar", "44100", "-y", stereo.absolutePath))) return null
        val processor = EffectProcessor()
        processor.listener = KaraokeResultHandler(this, 0)
        val preset = soundFxController
        // With no preset, or none enabled, the processor runs without an effect.
        if (preset != null && preset.hasEnabledValue()) {
            val fx = SoundFX()
            // SoundFX is set up at the processor's own sample rate.
            fx.setup(processor.sampleRate)
            EffectsApplier(1, AudioPlayer.buildEffects(preset)).accept(fx)
            processor.soundFx = fx
            processor.effectEnabled = true
        }
        val reader = AudioFileReader.open(stereo)
        try {
            // Bytes of PCM to copy: 441000 frames with 4-byte blocks give 1764000 bytes.
            val dataBytes = reader.totalFrames * reader.blockAlign
            // Set to the take length in ms: 441000 frames at 44100 Hz give 10000.
            processor.sampleCount = (reader.totalFrames * 1000 / reader.sampleRate).toInt()
            java.io.FileOutputStream(out).use { output ->
                output.write(AppUtils.buildWavHeader(reader.channels, reader.bitsPerSample / 8, dataBytes, reader.sampleRate))
                var done = 0L
                // Checked once per chunk, so cancelling the export ends the pass early.
                while (done < dataBytes && pendingExport?.isCancelled != true) {
                    // Reads at most the bytes still left, so the last chunk stops at the end of
                    // the PCM data.
                    val read = reader.raf.read(processor.chunk, 0, minOf(processor.chunk.size.toLong(), dataBytes - done).toInt())
                    if (read <= 0) break
                    // The effect is applied in place to the chunk before it is written.
                    processor.applyEffect(read, processor.chunk)
                    output.write(processor.chunk, 0, read)
                    done += read
                    processor.position = done
                    // After each chunk the position is updated and message 0 is sent to trigger.
                    processor.trigger.sendEmptyMessage(0)
                }
            }
        } finally {
            // Cleanup runs even when reading fails: the reader is closed, the stereo temp file is
            // removed and the effect is cleared.
            reader.close()
            stereo.delete()
            processor.soundFx?.clear()
        }
        return out
    }

    fun cancelExport() {
        // Interrupts the export job, if there is one, then marks the engine and its converter as
        // cancelled.
        pendingExport?.cancel(true)
        pendingExport = null
        val engine = exportEngine
        if (engine != null) {
            engine.state = 1
            (engine.converter as app.media3.MediaConverter).cancelled = true
        }
        exportEngine = null
        dismissRecordingDialog()
        val path = exportFileName
        // Removes any output file the export had begun.
        if (path != null) File(path).delete()
        exportFileName = null
    }

    // ---------------------------------------------------------------- leaving

    fun handleBackPress() {
        // Nothing has been recorded, so the screen closes at once.
        if (state == KaraokeState.IDLE) {
            finish()
            return
        }
        // A running take is stopped before asking; its file still arrives in onSaved.
        if (state == KaraokeState.RECORDING) {
            recordPending = true
            stopRecording()
        }
        // OK goes to KaraokeDialogClickListener kind 0, and cancel keeps the take.
        ActivityDialogBuilder(this)
            .setTitle(R.string.title_Abandon_Recording)
            .setMessage(R.string.txt_Abandon_Recording)
            .setPositiveButton(R.string.ok, app.ui.listener.KaraokeDialogClickListener(this, 0))
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Leaving the screen pauses playback. A running take is stopped with its position kept for the
     * next start.
     */
    override fun onStop() {
        super.onStop()
        if (state == KaraokeState.RECORDING) stopRecordingOnRouteChange()
        updatePlayback(false, null)
    }

    override fun onDestroy() {
        // Set first, so the transcription's cancel check and startPitchAnalysis see it before the
        // executor shuts down.
        destroyed = true
        // Removes the tick loop and any recorder callbacks still queued.
        uiHandler.removeCallbacksAndMessages(null)
        if (audioRecorder.isRecording) audioRecorder.cancel()
        // Ends any export and removes its partial output.
        cancelExport()
        player.stop()
        // The detector is released only if it was ever built.
        if (noteDetectorLazy.isInitialized()) pitchExecutor.submit(ActionRunnable(this, noteDetector))
        // shutdown lets queued jobs finish, including the release queued above, but accepts no new
        // ones.
        pitchExecutor.shutdown()
        // Temp takes are deleted, except the current take file.
        for (file in tempFiles) if (file != recordingFile) file.delete()
        super.onDestroy()
    }

    /**
     * Decodes an audio file to 16-bit PCM and runs a pitch detector over it, handing the points
     * found to a sink in batches of about one second.
     */
    class CurveExtractor {
        /**
         * detectorFactory(sampleRate, channelCount) builds the PitchDetector; isCancelled() is
         * asked between batches; sink(List<CurvePoint>, reachedMs) gets each batch. Returns true
         * when the file was read to its end.
         */
        fun extract(
            file: File,
            durationMs: Long,
            fromMs: Long,
            detectorFactory: (Any?, Any?) -> Any?,
            isCancelled: () -> Any?,
            sink: (Any?, Any?) -> Any?,
        ): Boolean {
            val extractor = MediaExtractor()
            var codec: MediaCodec? = null
            var pitchDetector: PitchDetector? = null
            try {
                extractor.setDataSource(file.absolutePath)
                var trackIndex = -1
                var format: MediaFormat? = null
                // Picks the first track whose MIME type starts with "audio/".
                for (i in 0 until extractor.trackCount) {
                    val f = extractor.getTrackFormat(i)
                    if (f.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                        trackIndex = i
                        format = f
                        break
                    }
                }
                // No audio track returns false, the same result as a failure.
                if (trackIndex < 0 || format == null) return false
                extractor.selectTrack(trackIndex)
                // Seeks, in microseconds, to the sync sample at or before fromMs, so decoding may
                // begin slightly earlier. Times below still count from fromMs.
                if (fromMs > 0) extractor.seekTo(fromMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                val channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                // The detector is built for one channel to match the mono mixdown below.
                val detector = (detectorFactory(sampleRate, 1) as PitchDetector).also { pitchDetector = it }
                val mime = format.getString(MediaFormat.KEY_MIME)!!
                // A decoder for the track's own MIME type, configured with no surface and no
                // crypto.
                codec = MediaCodec.createDecoderByType(mime)
                codec.configure(format, null, null, 0)
                codec.start()
                val info = MediaCodec.BufferInfo()
                val batch = ArrayList<CurvePoint>()
                // Times come from the frames decoded so far (a buffer's time is where it ends).
                var framesDone = 0L
                var inputDone = false
                // The first batch ends one second after the start: fromMs 30000 gives 31000.
                var batchEndMs = fromMs + 1000L
                while (true) {
                    // Checked on every loop turn, so a cancel takes effect within a couple of 10
                    // ms dequeue waits.
                    if (isCancelled() == true) return false
                    if (!inputDone) {
                        // Waits up to 10000 µs. If no input buffer is free, input is skipped this
                        // turn.
                        val inIndex = codec.dequeueInputBuffer(10000L)
                        if (inIndex >= 0) {
                            val buffer = codec.getInputBuffer(inIndex)!!
                            val size = extractor.readSampleData(buffer, 0)
                            // readSampleData returns a negative size at the end of the track. An
                            // empty buffer with the end flag tells the decoder to drain.
                            if (size < 0) {
                                codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                // Each input sample is queued with the extractor's timestamp, but
                                // output times are counted from frames.
                                codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                                extractor.advance()
                            }
                        }
                    }
                    val outIndex = codec.dequeueOutputBuffer(info, 10000L)
                    if (outIndex >= 0) {
                        val out = codec.getOutputBuffer(outIndex)!!
                        // The decoded bytes are read as native-order 16-bit samples.
                        val shorts = out.order(java.nio.ByteOrder.nativeOrder()).asShortBuffer()
                        // Frames are interleaved: 4096 shorts in stereo make 2048 frames.
                        val frames = shorts.remaining() / maxOf(1, channels)
                        // Mixed down to mono.
                        val mono = ShortArray(frames)
                        for (i in 0 until frames) {
                            var sum = 0
                            for (c in 0 until channels) sum += shorts.get(i * channels + c)
                            // The average of the channels; 1000 and -200 give 400.
                            mono[i] = (sum / maxOf(1, channels)).toShort()
                        }
                        framesDone += frames
                        // With fromMs 0, after 88200 frames at 44100 Hz this gives 2000 ms, the
                        // end time of the buffer.
                        val timeMs = fromMs + framesDone * 1000L / sampleRate
                        for (result in detector.detectPitches(mono, frames, timeMs)) {
                            batch.add(CurvePoint(result.midiNote, result.confidence, result.timeMs))
                        }
                        // The buffer is released after its samples have been copied into mono.
                        codec.releaseOutputBuffer(outIndex, false)
                        // A batch goes to the sink once time passes batchEndMs, so batches run
                        // about one second but follow buffer boundaries.
                        if (timeMs >= batchEndMs) {
                            sink(ArrayList(batch), timeMs)
                            batch.clear()
                            batchEndMs = timeMs + 1000L
                        }
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            // The last batch reports durationMs as reached, even if the decoded
                            // audio ends slightly earlier.
                            sink(ArrayList(batch), durationMs)
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
                // Any extractor, codec or detector error ends the extraction with false.
                e.printStackTrace()
                return false
            } finally {
                // stop can throw if the codec never started. The error is swallowed so the
                // extractor and detector are still released.
                try {
                    codec?.stop()
                    codec?.release()
                } catch (ignored: Exception) {
                }
                extractor.release()
                // The detector from the factory is released here, so it is not usable after
                // extract returns.
                pitchDetector?.release()
            }
        }
    }
}
