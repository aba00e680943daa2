/*
 * Plays the separated tracks of one job together and shows the chords transcribed from them.
 * initViews reads the intent's SourceItem list into TrackOption entries, picks a source path, and
 * wires the seek bar, buttons and player listeners. initEvents then observes the view model's
 * chord, beat and transcribing data and, once per view model, loads cached chords and starts a
 * ChordAnalyzer transcription. buildChordTracks turns the options into full-length AudioTracks
 * that updateChordSegments hands to the AudioPlayer. Fields such as isPlaying, repeatMode,
 * followChord and speed drive the update methods and are exposed to the listener classes through
 * the aliases near the end; initEvents reads audioPath, sourcePath and chordTaskId, which
 * initViews sets.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity

import util.TimeFormat

import app.ads2.HashCombiner
import app.audio2.AudioPlayer
import app.chord.transcription.ChordAnalyzer
import app.chord.transcription.TranscribeRequest
import app.core.MathUtils
import numbers.NumberUtils
import app.listeners.CallbackDispatcher
import app.task.SwitchRunnable
import app.feedback.TypedDispatcher
import timeline.LockClickListener
import app.ui.listener.ActivityHolder
import app.ui.listener.BaseActivityHolder
import chordplay.BeatSelectedListener
import app.ui.listener.BpmSliderTouchListener
import app.ui.listener.ChordPlayCallback
import app.ui.listener.ChordPlayClickListener
import app.ui.listener.MultiSliderChangeListener
import chordplay.RepeatMode
import app.ui.listener.TrackAdapter
import app.ui.listener.TrackOption

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import mixer.AudioSource
import mixer.AudioTrack

import com.welnedor.chordtranscription.ChordModelTier

import chord.view.Chord

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.MySlider
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord.ChordProgressView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord.MeasureChordTimelineView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ChordPlayVM

class ChordPlayActivity : BaseActivity<ChordPlayVM>() {
    lateinit var tvCurrentChord: TextView
    lateinit var loadingContainer: View
    lateinit var subtitleView: TextView
    lateinit var timelineView: MeasureChordTimelineView
    lateinit var fingeringProgressView: ChordProgressView
    lateinit var recyclerView: RecyclerView
    lateinit var seekBar: MySlider
    lateinit var currentTimeView: TextView
    lateinit var tvDuration: TextView
    lateinit var playButton: ImageView
    lateinit var abButton: ImageView
    lateinit var metronomeButton: ImageView
    lateinit var chordButton: ImageView
    lateinit var fingeringButton: ImageView
    /**
     * Created with autoPlay off; onStop sets its stopped flag and onDestroy releases it.
     */
    val audioPlayer = AudioPlayer().apply { autoPlay = false }
    /**
     * Holds one entry per SourceItem with a non-empty path, so an index here can differ from that
     * item's index in the intent list when paths are skipped.
     */
    val tracks = ArrayList<TrackOption>()
    val trackAdapter = TrackAdapter(this)
    var audioPath: String? = null
    var sourcePath: String? = null
    /**
     * Despite its name, this flag controls the fingering progress view: updateProgress feeds that
     * view only while it is true, and updateChordVisibility shows it only then; listeners see it
     * as isEditing.
     */
    var buildChordTracks = false
    var currentProgressMs = 0L
    var isPlaying = false
    var durationMs = 0L
    var isSeeking = false
    var metronomeEnabled = false
    var beatIndex = 0
    var measureIndex = 0
    var chordIndex = 0
    var repeatMode = RepeatMode.OFF
    /**
     * A value of -1 means no marker; updateRepeatMarkers passes -1 for whichever end the repeat
     * mode has not set.
     */
    var repeatStartMs = -1L
    var repeatEndMs = -1L
    var bpm = 60
    var metronomeSubdivision = 1
    /**
     * Copied into every AudioSource when the tracks are rebuilt, and used by scaleBySpeed, which
     * ignores values of zero or below.
     */
    var speed = 1.0f
    var followChord = true
    /**
     * updateProgress searches this list in order for the first chord ending after the current
     * position; an empty list hides both chord views.
     */
    var chordSegments: List<Chord> = emptyList()
    /**
     * Null when the intent carries no task id or a task id of 0.
     */
    var chordTaskId: String? = null

    // android-all marks findViewById @Nullable; read it as a platform type, as AGP builds do.
    @Suppress("UNCHECKED_CAST") override fun <T : View?> findViewById(id: Int): T = super.findViewById<View>(id) as T

    override fun getLayoutId(): Int {
        return R.layout.activity_chord_play
    }

    /**
     * The view model comes from this activity's viewModelStore, so it survives recreation; that
     * keeps its started flag set across a rotation, and initEvents does not reload or transcribe
     * again.
     */
    override fun initData() {
        val factory = ViewModelProvider.AndroidViewModelFactory(application)
        viewModel = ViewModelProvider(viewModelStore, factory).get(ChordPlayVM::class.java)
    }

    override fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.centered_ui_score)
        toolbar.setTitle(getString(R.string.chord))
        toolbar.setNavigationOnClickListener(ChordPlayClickListener(this, 0))
        tvCurrentChord = findViewById<TextView>(R.id.centered_ui_score_time)
        loadingContainer = findViewById(R.id.centered_frame)
        subtitleView = findViewById<TextView>(R.id.centered_ui_score_text)
        this.timelineView = findViewById<MeasureChordTimelineView>(R.id.centered_ui_smart_scroll_container)
        fingeringProgressView = findViewById<ChordProgressView>(R.id.choice_palette)
        recyclerView = findViewById(R.id.backdrop_progress)
        seekBar = findViewById<MySlider>(R.id.center_during_login)
        currentTimeView = findViewById<TextView>(R.id.centered_ui_overview_ll)
        tvDuration = findViewById<TextView>(R.id.centered_ui_pager)
        playButton = findViewById(R.id.center_should_quit)
        abButton = findViewById(R.id.auto_compress_container)
        metronomeButton = findViewById(R.id.cardView_music)
        chordButton = findViewById(R.id.centered_relative)
        fingeringButton = findViewById(R.id.choice_extra_tune_one_card)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setAdapter(trackAdapter)
        val itemAnimator = recyclerView.getItemAnimator()
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.setSupportsChangeAnimations(false)
        }
        // Missing extras become empty lists, so the loop below simply adds nothing.
        val paths = intent.getParcelableArrayListExtra<SourceItem>("k_data")
        val taskTypes = intent.getIntegerArrayListExtra("k_task_type")
        val safePaths = paths ?: ArrayList()
        val safeTaskTypes: List<Int> = if (taskTypes != null) taskTypes else ArrayList()
        // A duration of zero or below is replaced further down by the longest SourceItem duration.
        durationMs = intent.getIntExtra("k_chord_duration", 0).toLong()
        val taskIdValue = intent.getLongExtra("k_chord_task_id", 0L)
        chordTaskId = if (taskIdValue != 0L) taskIdValue.toString() else null
        var trackIndex = 0
        val trackCount = safePaths.size
        while (trackIndex < trackCount) {
            val path: String? = safePaths.get(trackIndex).path
            if (path != null && path.length != 0) {
                // The type is taken from the task type list at the item's own intent index, or is
                // the default 7 when that list is shorter.
                val trackType: Int = if (trackIndex >= 0 && trackIndex < safeTaskTypes.size) safeTaskTypes.get(trackIndex) else 7
                tracks.add(TrackOption(trackType, path))
            }
            trackIndex++
        }
        if (durationMs <= 0L) {
            // With durations 180000 and 200000, durationMs becomes 200000; with no items it stays
            // 0 and the screen closes in the else branch below.
            val maxDuration = safePaths.maxOfOrNull { it.duration } ?: 0L
            durationMs = maxDuration
        }
        // With more than two tracks, a valid k_path wins, then the first type 6 track, then the
        // first track. Otherwise the first type 2 track comes first, then a valid k_path, then the
        // first track. The result is null only when both tracks and k_path give nothing.
        sourcePath = if (tracks.size > 2) {
            intent.getStringExtra("k_path").takeIf { it != null && HashCombiner.isValidPath(it) }
                ?: tracks.firstOrNull { it.type == 6 }?.path
                ?: tracks.firstOrNull()?.path
        } else {
            tracks.firstOrNull { it.type == 2 }?.path
                ?: intent.getStringExtra("k_path").takeIf { it != null && HashCombiner.isValidPath(it) }
                ?: tracks.firstOrNull()?.path
        }
        val resetSourcePath = sourcePath
        // audioPath keeps any value it already has; otherwise it takes sourcePath and becomes the
        // transcription input in initEvents.
        if (audioPath.isNullOrEmpty()) {
            audioPath = resetSourcePath
        }
        // The player needs at least one track and a positive duration; without them a toast is
        // shown and the activity finishes.
        if (tracks.isNotEmpty() && durationMs > 0L) {
            tvCurrentChord.setText("--")
            updateLoading(true)
            seekBar.setValueFrom(0.0f)
            seekBar.setValueTo(MathUtils.ceilDiv(durationMs, 1L).toFloat())
            seekBar.setValue(0.0f)
            tvDuration.setText(TimeFormat.formatTime(durationMs))
            timelineView.setDuration(durationMs)
            timelineView.onBeatSelectedListener = BeatSelectedListener(this, 0)
            timelineView.onLockClickListener = LockClickListener(this, 1)
            fingeringProgressView.setOnLockClickListener(ChordPlayClickListener(this, 6))
            playButton.setOnClickListener(ChordPlayClickListener(this, 1))
            abButton.setOnClickListener(ChordPlayClickListener(this, 2))
            metronomeButton.setOnClickListener(ChordPlayClickListener(this, 3))
            chordButton.setOnClickListener(ChordPlayClickListener(this, 4))
            fingeringButton.setOnClickListener(ChordPlayClickListener(this, 5))
            seekBar.addOnChangeListener(MultiSliderChangeListener(this, 1))
            seekBar.addOnSliderTouchListener(BpmSliderTouchListener(this))
            val progressListener = ActivityHolder(this, 0)
            val progressListeners = audioPlayer.progressListeners
            // Each listener is added only if an equal one is not already in the player's list,
            // which avoids registering it twice.
            if (!progressListeners.contains(progressListener)) {
                progressListeners.add(progressListener)
            }
            val stateListener = BaseActivityHolder(this, 0)
            val stateListeners = audioPlayer.stateListeners
            if (!stateListeners.contains(stateListener)) {
                stateListeners.add(stateListener)
            }
            // The segments are passed to the player first; the following calls then draw buttons,
            // markers and chord views from the initial state.
            updateChordSegments()
            updateButtonStates()
            updateAbButton()
            updateRepeatMarkers()
            updateChordVisibility()
        } else {
            showToast(2131886579)
            finish()
        }
    }

    /**
     * Registers four LiveData observers tied to this activity's lifecycle, each through a
     * ChordPlayCallback wrapped in a CallbackDispatcher. It then starts the one-time loading work.
     */
    override fun initEvents() {
        val chordPlayVM = viewModel
        val trackAMediaCodecAudioTrackRenderer = ChordPlayCallback(this, 2)
        chordPlayVM.chordsData.observe(this, CallbackDispatcher(trackAMediaCodecAudioTrackRenderer, 15.inv().inv()))
        val chordPlayVM2 = viewModel
        val trackBMediaCodecAudioTrackRenderer = ChordPlayCallback(this, 3)
        chordPlayVM2.beatsData.observe(this, CallbackDispatcher(trackBMediaCodecAudioTrackRenderer, 16.inv().inv()))
        val chordPlayVM3 = viewModel
        val videoFormat = ChordPlayCallback(this, 4)
        chordPlayVM3.transcribingData.observe(this, CallbackDispatcher(videoFormat, 17.inv().inv()))
        val chordPlayVM4 = viewModel
        val chordSegmentsCached = ChordPlayCallback(this, 0)
        chordPlayVM4.cachedChordsData.observe(this, CallbackDispatcher(chordSegmentsCached, 14.inv().inv()))
        val chordPlayVM5 = viewModel
        val taskId = chordTaskId
        val transcribePath = audioPath
        val chordPath = sourcePath
        // Loading and transcription start only once per view model
        if (!chordPlayVM5.started) {
            chordPlayVM5.started = true
            // Cached chords of this task (or source) are loaded off the main thread.
            chordPlayVM5.executor.execute { chordPlayVM5.loadCachedChords(taskId, chordPath) }
            // Without a transcription path, no analyzer is created and transcribingData is posted
            // false at once.
            if (transcribePath != null && transcribePath.length != 0) {
                val analyzer = ChordAnalyzer(chordPlayVM5.appContext)
                chordPlayVM5.transcriber = analyzer
                val request = TranscribeRequest(transcribePath, ChordModelTier.FOLD_5)
                val callback = TypedDispatcher(chordPlayVM5, 19)
                val transcribeTask = SwitchRunnable(callback, 11, analyzer, request)
                // Transcription runs on the analyzer's own executor, and TypedDispatcher carries
                // the result back to the view model.
                analyzer.executor.execute(transcribeTask)
            } else {
                chordPlayVM5.transcribingData.postValue(false)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        audioPlayer.stopped = true
    }

    override fun onDestroy() {
        super.onDestroy()
        audioPlayer.release()
    }

    /**
     * Rebuilds every track from the current options and speed, so it must rerun after volume,
     * enabled state or speed change. The duration is passed as an Int.
     */
    fun updateChordSegments() {
        val tracks = buildChordTracks()
        audioPlayer.setSegment(durationMs.toInt(), ArrayList<Any>(tracks))
    }

    /**
     * Each source covers 0 to durationMs with no offset, so all tracks start together and share
     * one length.
     */
    fun buildChordTracks(): ArrayList<AudioTrack> {
        val durationMs = durationMs.toInt()
        val result = ArrayList<AudioTrack>(tracks.size)
        val enumerate = tracks.withIndex()
        for ((index, track) in enumerate) {
            val audioSource = AudioSource().apply {
                path = track.path
                startMs = 0
                endMs = durationMs
                lengthMs = durationMs
                totalMs = durationMs
                offsetMs = 0
                speed = this@ChordPlayActivity.speed
            }
            // Track volume (0..100) converted to decibels
            val clampedVolume = MathUtils.clamp(track.volume, 0, 100)
            // Volume in percent becomes gain in decibels: 100 gives 0 dB, 50 gives 20·log10(0.5) ≈
            // -6.02 dB, and 0 or below gives negative infinity. Values above 100 are first clamped
            // to 100.
            val trackVolumeDb = if (clampedVolume <= 0) Float.NEGATIVE_INFINITY else (Math.log10(clampedVolume / 100.0) * 20.0).toFloat()
            val audioTrack = AudioTrack().apply {
                // The name comes from the track's index in tracks, not its index in the intent.
                name = HashCombiner.prefixed(index, "chord_track_")
                enabled = track.enabled
                volumeDb = trackVolumeDb
                sources = listOf(audioSource)
            }
            result.add(audioTrack)
        }
        return result
    }

    /**
     * Converts a time in the media to the time it takes to play at the current speed. For example,
     * 60000 ms at speed 1.5 gives 40000 ms; at speed 0 or below the time is returned unchanged.
     */
    fun scaleBySpeed(timeMs: Long): Long {
        val currentSpeed = speed
        return if (!(currentSpeed <= 0.0f)) NumberUtils.roundToLong(timeMs / currentSpeed) else timeMs
    }

    /**
     * The chord text is made INVISIBLE rather than GONE, so it keeps its layout space while the
     * loading container is shown.
     */
    fun updateLoading(isLoading: Boolean) {
        loadingContainer.setVisibility(if (isLoading) View.VISIBLE else View.GONE)
        tvCurrentChord.setVisibility(if (isLoading) View.INVISIBLE else View.VISIBLE)
    }

    /**
     * Ignored unless isPlaying. A position past the last chord's endTime keeps showing the last
     * chord. A tone of "A" becomes "A" for chordName "" or "major", "Am" for "minor", and "A7" for
     * "7". A missing chord, an empty tone, or tone "N" shows "N.C.".
     */
    fun updateProgress(progressMs: Long) {
        if (!isPlaying) {
            return
        }
        if (followChord) {
            timelineView.setProgress(progressMs)
        }
        val chordSegment: Chord? = if (chordSegments.isEmpty()) {
            null
        } else {
            chordSegments.firstOrNull { progressMs < it.endTime } ?: chordSegments.last()
        }
        val chord = chordSegment?.tone?.takeUnless { it.isNullOrEmpty() || it == "N" }?.let { tone ->
            when (chordSegment?.chordName) {
                "", "major" -> tone
                "minor" -> tone + "m"
                else -> tone + chordSegment?.chordName
            }
        } ?: "N.C."
        tvCurrentChord.setText(chord)
        if (buildChordTracks) {
            fingeringProgressView.setProgress(progressMs)
        }
    }

    fun showToast(res: Int) {
        Toast.makeText(applicationContext, res, Toast.LENGTH_SHORT).show()
    }

    /**
     * Both chord views appear only while playing with chords loaded; followChord and the fingering
     * flag then choose between them.
     */
    fun updateChordVisibility() {
        if (isPlaying && chordSegments.isNotEmpty()) {
            timelineView.setVisibility(if (followChord) View.VISIBLE else View.GONE)
            fingeringProgressView.setVisibility(if (buildChordTracks) View.VISIBLE else View.GONE)
        } else {
            timelineView.setVisibility(View.GONE)
            fingeringProgressView.setVisibility(View.GONE)
        }
    }

    fun updateRepeatMarkers() {
        val mode = repeatMode
        when (mode) {
            RepeatMode.OFF -> seekBar.setRepeatMarkers(-1.0f, -1.0f)
            RepeatMode.A_SELECTED -> seekBar.setRepeatMarkers(repeatStartMs.toFloat(), -1.0f)
            RepeatMode.AB_ACTIVE -> seekBar.setRepeatMarkers(repeatStartMs.toFloat(), repeatEndMs.toFloat())
        }
    }

    fun updateAbButton() {
        val iconId = when (repeatMode) {
            RepeatMode.OFF -> R.drawable.v_loop_off
            RepeatMode.A_SELECTED -> R.drawable.v_loop_mark_1
            RepeatMode.AB_ACTIVE -> R.drawable.v_loop_mark_2
        }
        abButton.setImageResource(iconId)
    }

    /**
     * The chord and fingering buttons dim to 0.45 alpha when not playing. The metronome button
     * shows as selected when the metronome is on or the speed differs from 1 by at least 0.001.
     */
    fun updateButtonStates() {
        chordButton.setSelected(followChord && isPlaying)
        fingeringButton.setSelected(buildChordTracks && isPlaying)
        chordButton.setAlpha(if (isPlaying) 1.0f else 0.45f)
        fingeringButton.setAlpha(if (isPlaying) 1.0f else 0.45f)
        metronomeButton.setSelected(metronomeEnabled || Math.abs(speed - 1.0f) >= 0.001f)
    }

    // The names the chord screen's listeners (app.ui.listener.ChordPlay*, Track*, BpmSlider*)
    // use for the state above.
    val chordPlayer: AudioPlayer get() = audioPlayer
    /**
     * Despite its name, this returns the track option list.
     */
    val initViews: ArrayList<TrackOption> get() = tracks
    val duration: Long get() = durationMs
    val tvProgress: TextView get() = currentTimeView
    val tvChordLoading: TextView get() = subtitleView
    var seekPosition: Long
        get() = currentProgressMs
        set(value) { currentProgressMs = value }
    var repeatStart: Long
        get() = repeatStartMs
        set(value) { repeatStartMs = value }
    var repeatEnd: Long
        get() = repeatEndMs
        set(value) { repeatEndMs = value }
    var playbackSpeed: Float
        get() = speed
        set(value) { speed = value }
    var followProgress: Boolean
        get() = followChord
        set(value) { followChord = value }
    var isEditing: Boolean
        get() = buildChordTracks
        set(value) { buildChordTracks = value }
    /**
     * Changed only through setLoading; calling updateLoading directly changes the views but not
     * this flag.
     */
    var isLoading = false
        private set
    var metronomeVolume = 100
    var metronomePan = 0
    var metronomeBeatMode = 0
    var detectedBpm = 0

    /** The track list's adapter (the listeners' name for [trackAdapter]). */
    val initViewModel: TrackAdapter get() = trackAdapter
    /** Scale of the speed slider: slider value / measureCount = playback speed. */
    val measureCount = 100

    fun scaleByPlaybackSpeed(timeMs: Long): Long = scaleBySpeed(timeMs)

    /**
     * Records the flag before updating the views, so isLoading always matches the last request
     * made through this method.
     */
    fun setLoading(loading: Boolean) {
        isLoading = loading
        updateLoading(loading)
    }

    /**
     * Redraws only the button and chord views; the player still uses the old speed until
     * onTracksChanged rebuilds the sources, since each AudioSource stores its own speed.
     */
    fun updateSpeedUi() {
        updateButtonStates()
        updateChordVisibility()
    }

    fun updateMetronomeUi() = updateButtonStates()

    fun updateRepeatUi() {
        updateAbButton()
        updateRepeatMarkers()
    }

    fun updateChordUi() = updateChordVisibility()

    fun onTracksChanged() = updateChordSegments()

    /**
     * Stores the tempo, passes it to the player, then refreshes the metronome button.
     */
    fun onTempoCommitted(bpm: Int) {
        this.bpm = bpm
        audioPlayer.setTempo(bpm)
        updateMetronomeUi()
    }

    companion object {
        const val NONE = 0
    }
}
