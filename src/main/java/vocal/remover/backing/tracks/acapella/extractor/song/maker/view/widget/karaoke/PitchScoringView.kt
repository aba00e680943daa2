/*
 * Draws a horizontally scrolling karaoke pitch chart: the playback time stays at the horizontal
 * center, target notes slide past as bars, and a dot on the center line shows where the singer's
 * pitch lies. Live pitch frames enter through setCurrentUserPitch and pass through a smoother that
 * folds octave jumps and briefly holds the last pitch over weak frames. They are then scored
 * against the notes by adding matched time ranges to the shared PitchMatchTracker. setNotes and
 * setReferenceCurve load the song data and reset that state, setPlaybackTimeMs drives scrolling,
 * and onDraw renders everything from these fields; horizontal drags scrub the time and report it
 * to listeners.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke

import pitch.ChartGeometry
import pitch.CurvePoint
import pitch.MidiNote
import pitch.NoteRange
import pitch.PitchMatchTracker
import pitch.PitchSmoother
import pitch.SmoothedPitch
import scoring.mergeRanges
import scoring.noteKey

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.annotation.ColorInt



import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R

class PitchScoringView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Non-overlapping target notes sorted by start, as built by setNotes; onDraw draws these while
     * scoring uses the tracker's own copy.
     */
    private val notes:              ArrayList<MidiNote>    = arrayListOf()
    /**
     * Kept sorted by time so drawCurve can binary-search the visible window.
     */
    private val referenceCurve:     ArrayList<CurvePoint>  = arrayListOf()
    /**
     * Called once with the final time when a drag ends or is cancelled.
     */
    private var seekListener:       ((Long) -> Unit)?      = null
    /**
     * Called on every time change during a drag.
     */
    private var scrubListener:      ((Long) -> Unit)?      = null
    /**
     * When false, onTouchEvent returns false at once so touches go to other views.
     */
    var seekEnabled:                Boolean                = true
    /**
     * Vertical span of the chart in semitones; onDraw treats values below 1 as 1, and pitches
     * beyond half of it from the middle are pinned to the chart edge.
     */
    var pitchRangeSemitones:        Int                    = 24
    var measureCount:               Int                    = 8
    /**
     * Upper limit for scrubbing; 0 means unknown, and dragging is then limited only at 0.
     */
    var durationMs:                 Long                   = 0L
    var showPitchOverlays:          Boolean                = true
        set(value) {
            // An unchanged value skips the redraw.
            if (field == value)
                return
            field = value
            invalidate()
        }

    /**
     * Fill for the unmatched parts of a note bar; matched parts are painted over it with
     * matchedNoteColor.
     */
    @ColorInt var noteColor:        Int
    @ColorInt var matchedNoteColor: Int

    /**
     * Latest smoothed or held pitch, read by onDraw to place the dot; null when no pitch is shown.
     */
    private var currentUserPitch:           Float?           = null
    private var currentUserPitchConfidence: Float            = 0f
    /**
     * The singer's drawn curve; only points with strictly increasing time are appended, so it
     * stays sorted for lowerBoundTime.
     */
    private val userCurvePoints:            ArrayList<CurvePoint> = arrayListOf()
    /**
     * Reused by drawCurve for every curve on every frame instead of allocating a Path per draw.
     */
    private val curvePath:                  Path             = Path()

    /**
     * Shared scoring state: notes, reference pitches, matched ranges per note key and the
     * thresholds; internal so code elsewhere in the module can read the score.
     */
    internal val pitchMatchTracker                  = PitchMatchTracker()
    private val pitchSmoother                       = PitchSmoother(0.3f)

    /**
     * Holds the dot's current on-screen Y in pixels, not a pitch; onDraw eases it toward the
     * target Y, and null makes the next frame jump straight to the target.
     */
    private var displayedPitch: Float? = null
    /**
     * Wall-clock time of the previous animated frame, used to scale the dot's step; null while the
     * dot is at rest.
     */
    private var lastFrameTime:  Long?  = null

    // ── Median reference pitch (baseline for Y centering) ──────────────────

    private var medianReferencePitch: Float? = null

    // ── Scrolling state ───────────────────────────────────────────────────────

    private var playbackTimeMs:  Long    = 0L
    /**
     * True only during a horizontal drag; setPlaybackTimeMs ignores outside times then so the
     * finger keeps control.
     */
    var isScrubbing:    Boolean = false
    var touchDownX:       Float   = 0f
    var touchDownY:       Float   = 0f
    /**
     * Each move computes the new time from this start time and the total drag distance, so
     * rounding does not build up across moves.
     */
    var dragStartPlaybackMs: Long = 0L
    /**
     * Minimum horizontal travel in pixels before a touch becomes a scrub.
     */
    private val touchSlop:           Int     = ViewConfiguration.get(context).scaledTouchSlop

    // ── Dimensions ──────────────────────────────────────────────────────────

    private val backgroundCornerRadius   = dpToPx(16f)
    private val noteCornerRadius         = dpToPx(4f)
    /**
     * Thickness of each note bar; it is also subtracted from the chart height when computing
     * pixels per semitone, so bars at the range ends stay inside the chart.
     */
    private val noteVerticalInset        = dpToPx(8f)
    private val labelBaselineOffset      = dpToPx(8f)
    private val cursorStrokeWidth        = dpToPx(1f)
    private var labelTextSize            = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, resources.displayMetrics)
    /**
     * Pixels for one 250 ms grid step: onDraw and onTouchEvent divide it by 250 to get pixels per
     * ms. At 16dp and density 3 that is 48 px, giving 0.192 px/ms.
     */
    private var pixelsPerSecond          = dpToPx(16f)
    private var tickHeight               = dpToPx(5f)
    private var beatDotRadius            = dpToPx(1.5f)
    private var tickPadding              = dpToPx(2f)
    private var pitchDotRadius           = dpToPx(6f)
    private var referenceCurveStrokeWidth = dpToPx(2f)
    /**
     * Dot easing speeds in pixels per millisecond: the fast one while following a voiced pitch,
     * the slow one while sinking to the rest position.
     */
    private val slowPitchSpeed           = dpToPx(26f) / 1000f
    private val fastPitchSpeed           = dpToPx(96f) / 1000f

    // ── Paints ──────────────────────────────────────────────────────────────

    private val notePaint               = Paint(Paint.ANTI_ALIAS_FLAG)
    private val cursorPaint             = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pitchDotPaint           = Paint(Paint.ANTI_ALIAS_FLAG)
    private val labelPaint              = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gridPaint               = Paint(Paint.ANTI_ALIAS_FLAG)
    private val beatDotPaint            = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint         = Paint(Paint.ANTI_ALIAS_FLAG)

    private val referenceCurvePaint     = Paint(Paint.ANTI_ALIAS_FLAG)
    private val userCurvePaint          = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Its stroke width is set in onDraw on each frame to the height of the tolerance band.
     */
    private val overlayPaint            = Paint(Paint.ANTI_ALIAS_FLAG)

    // ── Pre-allocated drawing objects ───────────────────────────────────────

    private val noteRect       = RectF()
    private val backgroundRect = RectF()

    /**
     * Resource colors act as defaults, and any attribute present in the XML replaces them; sizes
     * are floored at 0, or at 1 for text size and scroll scale, so negative values cannot reach
     * the paints.
     */
    init {
        noteColor = context.getColor(R.color.white)
        matchedNoteColor = context.getColor(R.color.color_brand_yellow)
        val defaultCursorColor = context.getColor(R.color.color_brand_blue2)
        val defaultLabelColor = context.getColor(R.color.white)
        val defaultReferenceCurveColor = context.getColor(R.color.gray7E808B)
        val defaultUserCurveColor = context.getColor(R.color.stroke_fill)
        val defaultOverlayColor = context.getColor(R.color.color_brand_blue)
        val defaultBackgroundColor = context.getColor(R.color.color_ad_blue)
        var cursorColor = defaultCursorColor
        var labelColor = defaultLabelColor
        var overlayColor = defaultOverlayColor
        var referenceCurveColor = defaultReferenceCurveColor
        var userCurveColor = defaultUserCurveColor

        // Recycled in finally so the typed array is released even if reading an attribute throws.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PitchScoringView)
        try {
            noteColor              = ta.getColor(R.styleable.PitchScoringView_noteColor, noteColor)
            matchedNoteColor       = ta.getColor(R.styleable.PitchScoringView_matchedNoteColor, matchedNoteColor)
            cursorColor            = ta.getColor(R.styleable.PitchScoringView_cursorColor, cursorColor)
            labelColor             = ta.getColor(R.styleable.PitchScoringView_labelColor, labelColor)
            measureCount           = ta.getInt(R.styleable.PitchScoringView_measureCount, measureCount)
            labelTextSize          = ta.getDimension(R.styleable.PitchScoringView_labelTextSize, labelTextSize).coerceAtLeast(1f)
            // The value from the pixelsPerMs attribute is stored in pixelsPerSecond, and onDraw
            // divides it by 250 just like the default.
            pixelsPerSecond        = ta.getDimension(R.styleable.PitchScoringView_pixelsPerMs, pixelsPerSecond).coerceAtLeast(1f)
            tickHeight             = ta.getDimension(R.styleable.PitchScoringView_tickHeight,      tickHeight).coerceAtLeast(0f)
            beatDotRadius          = ta.getDimension(R.styleable.PitchScoringView_beatDotRadius,   beatDotRadius).coerceAtLeast(0f)
            tickPadding            = ta.getDimension(R.styleable.PitchScoringView_tickPadding,     tickPadding).coerceAtLeast(0f)
            pitchDotRadius         = ta.getDimension(R.styleable.PitchScoringView_pitchDotRadius,  pitchDotRadius).coerceAtLeast(0f)
            referenceCurveColor    = ta.getColor(R.styleable.PitchScoringView_referenceCurveColor, referenceCurveColor)
            referenceCurveStrokeWidth =
                ta.getDimension(R.styleable.PitchScoringView_referenceCurveStrokeWidth, referenceCurveStrokeWidth).coerceAtLeast(0f)
            userCurveColor         = ta.getColor(R.styleable.PitchScoringView_userCurveColor, userCurveColor)
            overlayColor           = ta.getColor(R.styleable.PitchScoringView_overlayColor, overlayColor)
        } finally {
            ta.recycle()
        }

        backgroundPaint.color = defaultBackgroundColor
        backgroundPaint.style = Paint.Style.FILL
        notePaint.style = Paint.Style.FILL

        cursorPaint.color = cursorColor
        cursorPaint.style = Paint.Style.STROKE
        cursorPaint.strokeWidth = cursorStrokeWidth

        pitchDotPaint.color = cursorColor
        pitchDotPaint.style = Paint.Style.FILL

        labelPaint.color = labelColor
        labelPaint.textSize = labelTextSize
        labelPaint.textAlign = Paint.Align.CENTER

        gridPaint.color = labelColor
        gridPaint.style = Paint.Style.STROKE
        gridPaint.strokeWidth = dpToPx(1f)

        beatDotPaint.color = labelColor
        beatDotPaint.style = Paint.Style.FILL

        referenceCurvePaint.color = referenceCurveColor
        referenceCurvePaint.style = Paint.Style.STROKE
        referenceCurvePaint.strokeWidth = referenceCurveStrokeWidth
        referenceCurvePaint.strokeCap = Paint.Cap.ROUND
        referenceCurvePaint.strokeJoin = Paint.Join.ROUND

        userCurvePaint.color = userCurveColor
        userCurvePaint.style = Paint.Style.STROKE
        // The user curve reuses the reference stroke width, so both curves draw at the same
        // thickness.
        userCurvePaint.strokeWidth = referenceCurveStrokeWidth
        userCurvePaint.strokeCap = Paint.Cap.ROUND
        userCurvePaint.strokeJoin = Paint.Join.ROUND

        overlayPaint.color = overlayColor
        overlayPaint.style = Paint.Style.STROKE
        // BUTT caps keep the wide tolerance band from reaching half its width past the curve's
        // first and last points.
        overlayPaint.strokeCap = Paint.Cap.BUTT
        overlayPaint.strokeJoin = Paint.Join.ROUND

        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    // ── Public API ──────────────────────────────────────────────────────────

    fun setCurrentUserPitch(pitch: Float?) {
        // Treats any non-null pitch as fully confident and null as silence.
        setCurrentUserPitch(pitch, if (pitch == null) 0f else 1f)
    }

    fun setCurrentUserPitch(pitch: Float?, confidence: Float) {
        // Uses the current playback time as the content time.
        setCurrentUserPitch(pitch, confidence, playbackTimeMs)
    }

    /**
     * Runs the frame through the smoother, stores the result for the dot, then scores it and
     * extends the curve. A held frame still keeps the dot in place but is passed on as no pitch,
     * so a hold never earns match time and never extends the drawn curve.
     */
    fun setCurrentUserPitch(pitch: Float?, confidence: Float, contentTimeMs: Long) {
        val smoothedPitch = setCurrentUserPitchWithContentTime(pitch, confidence, contentTimeMs)
        val drawnPitch = smoothedPitch.pitch
        currentUserPitch           = drawnPitch
        currentUserPitchConfidence = smoothedPitch.confidence

        val displayConfidence = if (smoothedPitch.held) 0f else smoothedPitch.confidence
        val displayPitch = if (smoothedPitch.held) null else drawnPitch
        recordPitchMatches(contentTimeMs, displayPitch, displayConfidence)

        if (drawnPitch != null && !smoothedPitch.held) {
            val lastPt = userCurvePoints.lastOrNull()
            // A frame at the same or an earlier time is not added, which keeps the list sorted;
            // after a backward seek no points are added until time passes the last stored point,
            // unless resetScoring clears the list.
            if (contentTimeMs > (lastPt?.timeMs ?: Long.MIN_VALUE)) {
                userCurvePoints.add(CurvePoint(drawnPitch, smoothedPitch.confidence, contentTimeMs))
            }
        }
        invalidate()
    }

    /**
     * Returns a smoothed pitch when voiced, the previous pitch with held=true while a weak gap is
     * bridged, or null with zero confidence otherwise. All history lives in the PitchSmoother
     * fields, so frames must arrive in time order or the history is reset.
     */
    private fun setCurrentUserPitchWithContentTime(pitch: Float?, confidence: Float, contentTimeMs: Long): SmoothedPitch {
        val clampedConfidence = confidence.coerceIn(0f, 1f)
        val smoother = pitchSmoother
        val lastInputTime = smoother.lastInputTimeMs
        // Time went backwards: the smoothing history no longer applies
        if (lastInputTime != null && contentTimeMs < lastInputTime) smoother.reset()
        smoother.lastInputTimeMs = contentTimeMs

        // A null pitch ends the phrase at once, with no hold and the history cleared.
        if (pitch == null) {
            smoother.reset()
            return SmoothedPitch(null, 0f, false)
        }

        val voicedConfidence = clampedConfidence.coerceIn(0f, 1f)
        val threshold = smoother.minConfidence
        if (voicedConfidence >= threshold) {
            val previous = smoother.lastPitch
            val smoothed: Float
            if (previous == null) {
                // The first voiced frame after a reset is taken as is, without smoothing.
                smoother.octaveJumpCount = 0
                smoothed = pitch
            } else {
                // Fold the new pitch into the octave closest to the previous pitch
                var folded = pitch
                // For example, previous 60 and pitch 73: 73 − 60 = 13 > 6, so folded becomes 61;
                // previous 60 and pitch 47 fold up to 59.
                while (folded - previous > 6f) folded -= 12f
                while (previous - folded > 6f) folded += 12f
                // A candidate octave jump: the raw pitch is more than 6 semitones away but its
                // folded value lies within octaveTolerance of the previous pitch. Until
                // octaveJumpConfirmFrames such frames come in a row, the folded value is smoothed
                // instead, so one wrong-octave frame does not move the dot by an octave.
                if (smoother.octaveCorrectionEnabled && abs(pitch - previous) > 6f &&
                    abs(folded - previous) <= smoother.octaveTolerance
                ) {
                    // An octave jump is only accepted after enough consecutive frames
                    smoother.octaveJumpCount++
                    if (smoother.octaveJumpCount >= smoother.octaveJumpConfirmFrames) {
                        smoother.octaveJumpCount = 0
                        // A confirmed jump takes the raw pitch unsmoothed, so the display changes
                        // octave in one step.
                        smoothed = pitch
                    } else {
                        smoothed = smoother.smooth(previous, folded, voicedConfidence)
                    }
                } else {
                    // Any other voiced frame breaks the run of jump candidates.
                    smoother.octaveJumpCount = 0
                    smoothed = smoother.smooth(previous, pitch, voicedConfidence)
                }
            }
            smoother.lastPitch = smoothed
            smoother.lastConfidence = voicedConfidence
            smoother.lastVoicedTimeMs = contentTimeMs
            return SmoothedPitch(smoothed, voicedConfidence, false)
        }

        // Unvoiced frame: hold the last pitch while its decayed confidence stays high enough
        val previous = smoother.lastPitch ?: return SmoothedPitch(null, 0f, false)
        val decay = smoother.holdDecay
        // For example, with decay 0.5, current 0.2 and stored 0.8 the held value is 0.5; since
        // lastConfidence is overwritten with it, later weak frames decay it further until it falls
        // below the threshold.
        val heldConfidence = (1f - decay) * voicedConfidence + smoother.lastConfidence * decay
        // With no recorded voiced time the difference is 0.
        val sinceVoiced = contentTimeMs - (smoother.lastVoicedTimeMs ?: contentTimeMs)
        // The hold ends, and the history resets, once the blended confidence drops below the
        // minimum or the gap exceeds maxHoldMs.
        if (heldConfidence < threshold || sinceVoiced > smoother.maxHoldMs) {
            smoother.reset()
            return SmoothedPitch(null, 0f, false)
        }
        smoother.lastConfidence = heldConfidence
        return SmoothedPitch(previous, heldConfidence, true)
    }

    /**
     * If the pitch matches a note, the span from the previous frame to this one is credited to
     * that note as a matched range. The update time is stored before any early return, so even
     * rejected frames move the start of the next span.
     */
    private fun recordPitchMatches(contentTimeMs: Long, pitch: Float?, confidence: Float) {
        val tracker = pitchMatchTracker
        val lastUpdate = tracker.lastUpdateTimeMs
        tracker.lastUpdateTimeMs = contentTimeMs
        // Same or earlier time: nothing is credited, but lastUpdateTimeMs has already moved here,
        // so the next later frame starts its span from this time.
        if (lastUpdate != null && contentTimeMs <= lastUpdate) return

        // latestTimeMs only grows; onDraw uses it to limit how far matched ranges are padded
        // forward.
        tracker.latestTimeMs = max(tracker.latestTimeMs, contentTimeMs)
        if (pitch == null || confidence < tracker.matchConfidenceThreshold) return

        // Tries the primary window and tolerance first, then the secondary ones; no match in
        // either gives no credit.
        val note = tracker.findMatch(pitch, contentTimeMs, tracker.primaryWindowMs, tracker.primaryTolerance, false)
            ?: tracker.findMatch(pitch, contentTimeMs, tracker.secondaryWindowMs, tracker.secondaryTolerance, true)
            ?: return

        val rangeStart: Long
        val rangeEnd: Long
        // Frames at 1000 and 1040 ms credit [1000, 1040]; with no previous frame only the instant
        // itself is recorded.
        if (lastUpdate != null && lastUpdate != contentTimeMs) {
            rangeStart = min(lastUpdate, contentTimeMs)
            rangeEnd = max(lastUpdate, contentTimeMs)
        } else {
            rangeStart = contentTimeMs
            rangeEnd = contentTimeMs
        }
        // Ranges are kept per note key, sorted by start after each insert and passed to
        // mergeRanges; its return value is not used, so what stays stored is this list after
        // mergeRanges has run on it.
        val ranges = tracker.matchedRanges.getOrPut(noteKey(note)) { ArrayList() }
        ranges.add(NoteRange(rangeStart, rangeEnd))
        ranges.sortBy { it.start }
        mergeRanges(ranges)
        // setNotes and resetScoring clear this set of keys together with the ranges.
        tracker.matchedNoteKeys.add(noteKey(note))
    }

    /** Clears the singer's pitch history and score, and redraws the view empty. */
    fun resetScoring() {
        pitchMatchTracker.matchedRanges.clear()
        pitchMatchTracker.matchedNoteKeys.clear()
        pitchMatchTracker.lastUpdateTimeMs = null
        pitchMatchTracker.latestTimeMs = 0L
        pitchSmoother.reset()
        userCurvePoints.clear()
        currentUserPitch = null
        currentUserPitchConfidence = 0f
        // With displayedPitch cleared, the dot jumps to its target on the next draw instead of
        // easing.
        displayedPitch = null
        invalidate()
    }

    /**
     * While scrubbing, outside times are ignored so they do not fight the finger. A backward move
     * clears the smoothing history and the tracker's last update time, so the next frame starts a
     * fresh span instead of crediting a range across the seek.
     */
    fun setPlaybackTimeMs(timeMs: Long) {
        if (isScrubbing) return
        if (playbackTimeMs == timeMs) return
        if (timeMs < playbackTimeMs) pitchSmoother.reset()
        if (timeMs < playbackTimeMs)
            pitchMatchTracker.lastUpdateTimeMs = null
        playbackTimeMs = timeMs
        invalidate()
    }

    fun setOnSeekListener(listener: ((Long) -> Unit)?) {
        seekListener = listener
    }

    fun setOnScrubListener(listener: ((Long) -> Unit)?) {
        scrubListener = listener
    }

    /**
     * Loads a fixed sample: 13 notes of 800 ms starting every 1000 ms, with raw pitches as
     * semitones around the middle and target pitch 60 above each raw pitch, so the baseline works
     * out to 60.
     */
    fun setMockData() {
        val mockNotes = mutableListOf<MidiNote>()
        var t = 0L
        val pitches = floatArrayOf(0f, 2f, 4f, 5f, 7f, 5f, 4f, 2f, 0f, -2f, 0f, 4f, 7f)
        for (p in pitches) {
            mockNotes.add(MidiNote(t, 800, p, 60f + p, null))
            t += 1000
        }
        setNotes(mockNotes)
    }

    /**
     * The tracker receives only pitches whose confidence meets the match threshold, in the given
     * order. The baseline is recomputed, but it uses this curve only when no note has a target
     * pitch.
     */
    fun setReferenceCurve(points: List<CurvePoint>) {
        referenceCurve.clear()
        referenceCurve.addAll(points.sortedBy { it.timeMs })
        pitchMatchTracker.referencePitches.clear()
        pitchMatchTracker.referencePitches.addAll(
            points.asSequence()
                .filter { it.confidence >= pitchMatchTracker.matchConfidenceThreshold }
                .map { it.pitch }
                .toList()
        )
        recomputeMedianReferencePitch()
        invalidate()
    }

    /**
     * Removes overlap so each kept note starts at or after the previous one ends: a note starting
     * inside the previous one is trimmed to begin at its end, and one ending inside it is dropped.
     * For example, [0, 1000) and [800, 1500) become [0, 1000) and [1000, 1500). Scoring and
     * smoothing state is then reset, since the ranges belong to the old notes.
     */
    fun setNotes(newNotes: List<MidiNote>) {
        notes.clear()
        val sorted = newNotes.sortedBy { it.startMs }
        val compatible = if (sorted.isEmpty()) sorted else buildList {
            var prevEnd = Long.MIN_VALUE
            for (note in sorted) {
                if (note.startMs >= prevEnd) {
                    add(note)
                    prevEnd = note.endMs
                } else if (note.endMs > prevEnd) {
                    add(
                        MidiNote(
                            prevEnd,
                            note.endMs - prevEnd,
                            note.rawPitch,
                            note.targetPitch,
                            note.label
                        )
                    )
                    prevEnd = note.endMs
                }
            }
        }
        notes.addAll(compatible)
        pitchMatchTracker.notes.clear()
        pitchMatchTracker.notes.addAll(notes.sortedBy { it.startMs })
        pitchMatchTracker.matchedRanges.clear()
        pitchMatchTracker.matchedNoteKeys.clear()
        pitchMatchTracker.lastUpdateTimeMs = null
        pitchMatchTracker.latestTimeMs = 0L
        pitchSmoother.reset()
        displayedPitch = null
        // Cleared too, so the dot's next move is not scaled by a stale frame time.
        lastFrameTime  = null
        recomputeMedianReferencePitch()
        invalidate()
    }

    // ── Median pitch calculation ─────────────────────────────────────────────

    private fun recomputeMedianReferencePitch() {
        // The baseline is the mean of targetPitch − rawPitch over notes that have a target;
        // targets 62 and 64 with raw 2 and 4 give 60. Without any target it falls back to the
        // sorted reference pitch at index size/2, and to null when both are empty, which stops
        // curves drawing and keeps the dot at rest.
        var sum   = 0f
        var count = 0
        for (note in notes) {
            val target = note.targetPitch ?: continue
            sum += (target - note.rawPitch)
            count++
        }
        medianReferencePitch = when {
            count > 0 -> sum / count
            referenceCurve.isNotEmpty() -> {
                val sorted = referenceCurve.map { it.pitch }.sorted()
                sorted[referenceCurve.size / 2]
            }
            else -> null
        }
    }

    // ── Drawing ──────────────────────────────────────────────────────────────

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // A zero-sized view draws nothing. From the top down come second labels, beat ticks, then
        // the pitch chart, leaving room for the dot below it.
        val w = width.toFloat()
        val h = height.toFloat()
        if (w <= 0f || h <= 0f) return

        backgroundRect.set(0f, 0f, w, h)
        canvas.drawRoundRect(backgroundRect, backgroundCornerRadius, backgroundCornerRadius, backgroundPaint)

        val labelBaselineY = labelBaselineOffset - labelPaint.ascent()
        val beatLineTop = labelBaselineY + labelPaint.descent() + tickPadding
        val beatLineBottom = beatLineTop + tickHeight
        val beatMarkerY = (beatLineTop + beatLineBottom) / 2f
        // The chart starts one dot diameter below the ticks and ends three dot radii above the
        // bottom, clamped so chartBottom is never above chartTop.
        val chartTop = (beatLineBottom + pitchDotRadius * 2f).coerceIn(0f, h)
        val chartBottom = (h - pitchDotRadius * 3f).coerceIn(chartTop, h)
        val chartHeight = max(chartBottom - chartTop, 0f)
        val semitoneRange = max(1, pitchRangeSemitones).toFloat()
        // With a 240 px chart, a 24 px inset and 24 semitones, pixelsPerSemitone is 9 and
        // halfRange is 12.
        val chart = ChartGeometry(
            height = h,
            top = chartTop,
            bottom = chartBottom,
            midY = chartTop + chartHeight / 2f,
            halfRange = semitoneRange / 2f,
            pixelsPerSemitone = max(chartHeight - noteVerticalInset, 0f) / semitoneRange
        )

        val screenCenterX  = w / 2f
        val timeMs         = playbackTimeMs
        // Pixels per millisecond, from one 250 ms grid step per pixelsPerSecond.
        val pxMs           = pixelsPerSecond / 250f

        // Grid lines + beat labels
        val visibleHalf = (screenCenterX / pxMs).toLong()
        // With center X 540 and 0.192 px/ms, visibleHalf is 2812 ms; at time 5000 the grid runs
        // from 2000 to 8000 in 250 ms steps.
        val gridInterval = 250L
        val gridStart = max(0L, floor((timeMs - visibleHalf).toDouble() / gridInterval).toLong() * gridInterval)
        val gridEnd = ceil((timeMs + visibleHalf).toDouble() / gridInterval).toLong() * gridInterval

        for (t in gridStart..gridEnd step gridInterval) {
            val xPos = (t - timeMs) * pxMs + screenCenterX
            // Ticks more than one grid step outside the view are skipped.
            if (xPos < -pixelsPerSecond || xPos > w + pixelsPerSecond) continue
            // Whole seconds get a number label and a dot; the three quarter-second positions
            // between them get short tick lines.
            if (t % 1000L == 0L) {
                canvas.drawText((t / 1000L).toString(), xPos, labelBaselineY, labelPaint)
                canvas.drawCircle(xPos, beatMarkerY, beatDotRadius, beatDotPaint)
            } else {
                canvas.drawLine(xPos, beatLineTop, xPos, beatLineBottom, gridPaint)
            }
        }

        // Score notes
        val hasNotes = notes.isNotEmpty()


        if (hasNotes) {
            for (note in notes) {
                // X comes from the note's start relative to the playhead at the center; bars fully
                // off screen are skipped.
                val noteLeft = (note.startMs - timeMs) * pxMs + screenCenterX
                val noteRight = note.durationMs * pxMs + noteLeft
                if (noteRight < 0f || noteLeft > w) continue
                // rawPitch is read as semitones from the chart middle and pinned to ±halfRange, so
                // out-of-range notes sit on the chart edge.
                val noteCenterY = chart.midY - note.rawPitch.coerceIn(-chart.halfRange, chart.halfRange) * chart.pixelsPerSemitone
                val halfBarHeight = noteVerticalInset / 2f
                val noteTop = (noteCenterY - halfBarHeight).coerceIn(0f, chart.height)
                val noteBottom = (halfBarHeight + noteCenterY).coerceIn(noteTop, chart.height)
                // The whole bar is first filled with noteColor. The matched parts below are
                // then painted over it with matchedNoteColor.
                notePaint.color = noteColor
                drawNoteBar(canvas, noteLeft, noteTop, noteRight, noteBottom)
                notePaint.color = matchedNoteColor

                // Matched ranges are widened by the padding, the end only up to the latest tracked time
                val matched = pitchMatchTracker.matchedRanges[noteKey(note)]
                val matchedParts: List<NoteRange> = if (!matched.isNullOrEmpty()) {
                    val padded = ArrayList<NoteRange>(matched.size)
                    for (range in matched) {
                        // With rangePaddingMs 100 and latestTimeMs 1200, a range [1000, 1050]
                        // becomes [900, 1150]; with latestTimeMs 1070 the end would become 1070.
                        // Both ends stay within the note.
                        val start = max(range.start - pitchMatchTracker.rangePaddingMs, note.startMs)
                        val end = min(
                            range.end + (pitchMatchTracker.latestTimeMs - range.end)
                                .coerceIn(0L, pitchMatchTracker.rangePaddingMs),
                            note.endMs
                        )
                        if (end > start) padded.add(NoteRange(start, end))
                    }
                    // Padding can make neighbours overlap, so they are merged again; the stored
                    // ranges keep their unpadded bounds.
                    mergeRanges(padded)
                    padded
                } else {
                    emptyList()
                }

                for (part in matchedParts) {
                    // Each part is clipped to the note's time span and to the bar's pixel edges so
                    // the highlight stays inside the bar.
                    val start = max(part.start, note.startMs)
                    val end = min(part.end, note.endMs)
                    if (end <= start) continue
                    val startXPos = (start - timeMs) * pxMs + screenCenterX
                    val endXPos = (end - timeMs) * pxMs + screenCenterX
                    if (endXPos < 0f || startXPos > w) continue
                    drawNoteBar(
                        canvas,
                        max(startXPos, noteLeft),
                        noteTop,
                        if (endXPos > noteRight) noteRight else endXPos,
                        noteBottom
                    )
                }
            }
        }

        if (showPitchOverlays) {
            if (referenceCurve.isNotEmpty()) {
                val referenceTolerance = pitchMatchTracker.primaryTolerance
                if (referenceTolerance > 0f && chart.pixelsPerSemitone > 0f) {
                    // The band is the reference curve stroked 2 × primaryTolerance semitones tall,
                    // for example 18 px at tolerance 1 and 9 px per semitone, clipped to the chart
                    // so it cannot cover the labels.
                    overlayPaint.strokeWidth = referenceTolerance * 2f * chart.pixelsPerSemitone
                    canvas.save()
                    canvas.clipRect(0f, chart.top, w, chart.bottom)
                    drawCurve(canvas, w, timeMs, pxMs, screenCenterX, chart, referenceCurve, overlayPaint)
                    canvas.restore()
                }
            }
            // The user curve is drawn last, on top; drawCurve skips a curve when it is empty or
            // when there is no baseline.
            drawCurve(canvas, w, timeMs, pxMs, screenCenterX, chart, referenceCurve, referenceCurvePaint)
            drawCurve(canvas, w, timeMs, pxMs, screenCenterX, chart, userCurvePoints, userCurvePaint)
        }

        canvas.drawLine(screenCenterX, 0f, screenCenterX, h, cursorPaint)

        // User pitch dot (Baseline)
        val pitch = currentUserPitch
        val ref   = medianReferencePitch
        // The dot follows the singer only when confidence reaches voicingThreshold and a baseline
        // exists; Y comes from pitch minus baseline in semitones, pinned to the chart.
        val voicedPitchY = if (pitch != null && currentUserPitchConfidence >= pitchMatchTracker.voicingThreshold && ref != null) {
            val semitonesFromRef = (pitch - ref).coerceIn(-chart.halfRange, chart.halfRange)
            (chart.midY - semitonesFromRef * chart.pixelsPerSemitone).coerceIn(chart.top, chart.bottom)
        } else {
            null
        }
        // Otherwise the dot rests one diameter above the bottom of the view.
        val targetPitchY = voicedPitchY ?: (h - pitchDotRadius * 2f).coerceIn(0f, h)
        val smoothSpeed = if (voicedPitchY != null) {
            fastPitchSpeed
        } else {
            slowPitchSpeed
        }
        val targetPitch = targetPitchY
        val currentDisplayed = displayedPitch

        // The first frame of a move only records the time and asks for another frame; later frames
        // step by elapsed time × speed, for example 16 ms at 0.288 px/ms is about 4.6 px, and stop
        // asking once the target is reached.
        val yPos = when {
            currentDisplayed == null -> {
                lastFrameTime = null
                targetPitch
            }
            // The step clamps to the target, so exact equality is reached and ends the animation.
            currentDisplayed == targetPitch -> {
                lastFrameTime = null
                currentDisplayed
            }
            else -> {
                val now = System.currentTimeMillis()
                val last = lastFrameTime
                lastFrameTime = now
                if (last == null)
                {
                    postInvalidateOnAnimation()
                    currentDisplayed
                }
                else {
                    // A clock that goes backwards gives a zero step rather than a reverse one.
                    val dt = max(now - last, 0L)
                    val maxStep = dt * smoothSpeed
                    val diff = targetPitch - currentDisplayed
                    
                    val nextValue = if (abs(diff) <= maxStep) targetPitch
                    else currentDisplayed + if (diff > 0f) maxStep else -maxStep
                    if (nextValue != targetPitch)
                        // ĐÂY LÀ CHÌA KHÓA: Ép màn hình tiếp tục vẽ frame kế tiếp
                        postInvalidateOnAnimation()
                    nextValue
                }
            }
        }

        displayedPitch = yPos
        canvas.drawCircle(screenCenterX, yPos, pitchDotRadius, pitchDotPaint)
    }

    /**
     * Places points on the same X scale as the notes and on the same Y scale as the dot, relative
     * to the baseline, and draws them as one path; points more than 200 ms apart start a new
     * subpath, so breaks in the curve show as gaps.
     */
    private fun drawCurve(
        canvas: Canvas,
        width: Float,
        currentTimeMs: Long,
        pxMs: Float,
        screenCenterX: Float,
        chart: ChartGeometry,
        points: List<CurvePoint>,
        paint: Paint
    ) {
        if (points.isEmpty()) return
        val reference = medianReferencePitch ?: return

        val scrollPx = pxMs  // pixels per ms
        val visibleHalfMs = (width / 2f / scrollPx).toLong()
        val gapThresholdMs = 200L  // gap > 200ms → break the path

        val windowStart = currentTimeMs - visibleHalfMs
        val windowEnd = currentTimeMs + visibleHalfMs
        // Starts one point before the first visible one so the line enters from the left edge.
        var startIndex = lowerBoundTime(points, windowStart) - 1
        if (startIndex < 0) startIndex = 0

        var pathHasStarted = false
        var lastDrawnTimeMs = Long.MIN_VALUE
        curvePath.rewind()

        for (index in startIndex until points.size) {
            val point = points[index]
            val xPos = (point.timeMs - currentTimeMs) * scrollPx + screenCenterX
            val semitonesFromRef = (point.pitch - reference).coerceIn(-chart.halfRange, chart.halfRange)
            val yPos = (chart.midY - semitonesFromRef * chart.pixelsPerSemitone).coerceIn(chart.top, chart.bottom)

            val hasTimeGap = pathHasStarted && point.timeMs - lastDrawnTimeMs > gapThresholdMs
            if (!pathHasStarted || hasTimeGap) {
                curvePath.moveTo(xPos, yPos)
                pathHasStarted = true
            } else {
                curvePath.lineTo(xPos, yPos)
            }
            lastDrawnTimeMs = point.timeMs

            // The first point past the right edge is still added before stopping, so the line
            // reaches that edge.
            if (point.timeMs > windowEnd)
                break
        }
        canvas.drawPath(curvePath, paint)
    }

    /**
     * Binary search for the first index whose time is at least timeMs, or size if there is none;
     * the list must be sorted by time, and ushr keeps the midpoint non-negative even if the sum
     * overflows.
     */
    private fun lowerBoundTime(points: List<CurvePoint>, timeMs: Long): Int {
        var low = 0
        var high = points.size
        while (low < high) {
            val mid = (low + high) ushr 1
            if (points[mid].timeMs < timeMs) low = mid + 1 else high = mid
        }
        return low
    }

    /**
     * Empty or inverted rectangles draw nothing, and bars narrower than they are tall become a
     * circle of the bar's height, so very short notes appear as dots.
     */
    private fun drawNoteBar(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        val width = right - left
        val height = bottom - top
        if (width <= 0f || height <= 0f) return

        if (width < height) {
            canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, height / 2f, notePaint)
        } else {
            noteRect.set(left, top, right, bottom)
            canvas.drawRoundRect(noteRect, noteCornerRadius, noteCornerRadius, notePaint)
        }
    }

    private fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

    /**
     * A touch becomes a scrub only after it moves past the touch slop and more horizontally than
     * vertically; until then moves are consumed without effect, and a release without scrubbing
     * counts as a click.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!seekEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX          = event.x
                touchDownY          = event.y
                dragStartPlaybackMs = playbackTimeMs
                isScrubbing         = false
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - touchDownX
                if (!isScrubbing) {
                    if (abs(dx) > touchSlop && abs(dx) > abs(event.y - touchDownY)) {
                        isScrubbing = true
                        // Keeps a scrolling parent from taking over the gesture mid-drag.
                        parent?.requestDisallowInterceptTouchEvent(true)
                    } else {
                        return true
                    }
                }
                // With no known duration the only practical limit is 0 at the start.
                val totalDur = if (durationMs > 0L) durationMs else Long.MAX_VALUE / 2
                // dx < 0 (drag left) → playback advances forward (scroll feels natural)
                val pxPerMs = pixelsPerSecond / 250f
                // At 0.192 px/ms, a 96 px drag to the left adds 500 ms to the start time.
                val newTime  = (dragStartPlaybackMs - (dx / pxPerMs).toLong())
                    .coerceIn(0L, totalDur)
                if (newTime != playbackTimeMs) {
                    playbackTimeMs = newTime
                    invalidate()
                    scrubListener?.invoke(newTime)
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (isScrubbing) {
                    isScrubbing = false
                    parent?.requestDisallowInterceptTouchEvent(false)
                    // seekListener receives the final time once per drag.
                    seekListener?.invoke(playbackTimeMs)
                } else {
                    performClick()
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled scrub still reports its last time as a seek.
                if (isScrubbing) {
                    isScrubbing = false
                    parent?.requestDisallowInterceptTouchEvent(false)
                    seekListener?.invoke(playbackTimeMs)
                }
                return true
            }
        }
        // Other actions get the default View handling.
        return super.onTouchEvent(event)
    }
}
