/*
 * Shows a horizontally scrolling timeline with one fixed-size cell per beat, grouped into rows of
 * beatsPerRow cells, with chord labels and a moving highlight. Each setter stores its value and
 * calls rebuild, which recreates every cell and the parallel flag lists; updateChordStyles then
 * derives each cell's text and background from those lists and highlightedIndex. setProgress maps
 * a playback position to a cell, restyles the cells and posts scrollToChord to center that cell.
 * onSizeChanged resizes the trailing spacer and re-centers. Times map to beats everywhere by
 * floor(time / beatDurationMs).
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import compat.ColorResolver
import compat.DrawableResolver
import display.DisplayUnits
import chord.view.Chord
import chord.view.ChordClickListener
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToLong

class MeasureChordTimelineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = DEFAULT_INT) : HorizontalScrollView(context, attrs, defStyleAttr) {
    private val rowContainer = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }
    /**
     * Exists only when the timeline is limited; its width of (visible width - chordWidth) / 2 lets
     * the last cell scroll to the center, e.g. (360 - 204) / 2 = 78 px.
     */
    private var spacerView: View? = null
    private var chordWidth = DEFAULT_INT

    /**
     * These four lists run in parallel: index i in each describes global beat i, and rebuild fills
     * them together.
     */
    private val chordViews = ArrayList<TextView>()
    private val groupStartFlags = ArrayList<Boolean>()
    private val groupEndFlags = ArrayList<Boolean>()
    private val lockedFlags = ArrayList<Boolean>()

    /**
     * Assigning this field directly does not rebuild; setChords does.
     */
    @JvmField var chords: List<Chord> = emptyList()
    private var durationMs = 0L
    /**
     * Assigning this field directly skips rebuild, so the cells keep the old beat grid until the
     * next setter call.
     */
    @JvmField var beatDurationMs = 500L
    private var beatsPerRow = 4
    /**
     * -1 means no limit, because rebuild applies a limit only when limitMs >= 0.
     */
    private var limitMs = -1
    private var showLocked = true
    /**
     * -1 means no cell is highlighted; rebuild resets it to -1.
     */
    private var highlightedIndex = -1

    @JvmField var onLockClickListener: (() -> Unit)? = null
    @JvmField var onBeatSelectedListener: ((tickMs: Long, chord: Chord?, fromUser: Boolean) -> Unit)? = null

    init {
        isHorizontalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        // Lets the cells scroll under the 16 dp side padding instead of being clipped at it.
        clipToPadding = false
        val horizontalPadding = DisplayUnits.dpToPx(context, 16f).toInt()
        setPadding(horizontalPadding, 0, horizontalPadding, 0)
        addView(rowContainer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        spacerView?.let { spacer ->
            if (chordWidth > 0) {
                // Uses the same formula as rebuild, which may have run while the width was still 0
                // and produced a zero-width spacer.
                val side = ((getVisibleContentWidth() - chordWidth) / 2).coerceAtLeast(0)
                val lp = spacer.layoutParams
                if (lp.width != side) {
                    lp.width = side
                    spacer.layoutParams = lp
                }
            }
        }
        // Re-centers after a resize; posting waits until the new layout has run.
        if (highlightedIndex in chordViews.indices) {
            post { scrollToChord(highlightedIndex) }
        }
    }

    /**
     * One cell per beat. With showLocked, the timeline ends at a locked cell at limitMs.
     * Otherwise every beat up to the longer of durationMs and the last chord end is shown.
     */
    fun setChords(chords: List<Chord>?, beatsPerRow: Int) {
        this.chords = chords ?: emptyList()
        // rebuild clears the highlight, so the next setProgress call restyles the cells and
        // scrolls again.
        this.beatsPerRow = max(1, beatsPerRow)
        rebuild()
    }

    /** Beat length in ms is 240000 / (beatsPerBar * beatNoteDenominator), at least 1 ms. */
    fun setBeatConfig(beatsPerBar: Int, requestedBeatsPerRow: Int, beatNoteDenominator: Int) {
        val numerator = max(1, beatsPerBar)
        val denominator = max(1, beatNoteDenominator)
        beatsPerRow = max(1, requestedBeatsPerRow)
        // Example: 4 beats per bar with denominator 4 gives 240000 / 16 = 15000 ms; 3 and 8 give
        // 240000 / 24 = 10000 ms.
        beatDurationMs = (240_000.0 / (numerator.toDouble() * denominator)).roundToLong().coerceAtLeast(1L)
        rebuild()
    }

    fun setDuration(ms: Long) {
        durationMs = ms.coerceAtLeast(0L)
        rebuild()
    }

    fun setLimitDuration(ms: Int) {
        // Unchanged values return early without rebuilding; setDuration and setChords always
        // rebuild.
        if (limitMs == ms) return
        limitMs = ms
        rebuild()
    }

    fun setShowLocked(show: Boolean) {
        if (showLocked == show) return
        showLocked = show
        rebuild()
    }

    fun setProgress(posMs: Long) {
        if (chordViews.isEmpty()) {
            highlightedIndex = -1
            return
        }
        // Example: posMs 1250 with a 500 ms beat gives floor(2.5) = 2. Positions past the end
        // clamp to the last cell, which may be the locked cell.
        val index = floor(posMs.coerceAtLeast(0L).toFloat() / beatDurationMs).toInt()
            .coerceIn(0, chordViews.lastIndex)

        if (highlightedIndex != index) {
            highlightedIndex = index
            updateChordStyles()

            // Posted so the scroll happens after layout. scrollToChord drops the call if the
            // highlight has moved on in the meantime.
            post {
                scrollToChord(index)
            }
        }
    }

    fun scrollToChord(index: Int) {
        // Skips stale posted calls and calls made before the view has a width.
        if (index != highlightedIndex || width <= 0) return
        val chordView = chordViews.getOrNull(index) ?: return

        // Calculate x offset of the chord view relative to rowContainer
        var offsetX = chordView.left
        var child: View = chordView
        var found = false

        while (true) {
            val parent = child.parent as? ViewGroup ?: break
            child = parent
            if (child == rowContainer) {
                found = true
                break
            }
            // Stops the walk if rowContainer is never reached; found stays false and no scroll
            // happens.
            if (child.parent !is View) break
            offsetX += child.left
        }

        if (found) {
            // Center the chordView in the scrollview's visible width
            val scrollX = offsetX - (getVisibleContentWidth() - chordView.width) / 2

            smoothScrollTo(scrollX.coerceAtLeast(0), 0)
        }
    }

    fun getChordForBeat(beat: Int): Chord? {
        // Locked cells never report a chord.
        if (beat in lockedFlags.indices && lockedFlags[beat]) return null
        // Returns the first chord in list order whose start time falls in this beat, and scans all
        // chords on every call.
        return chords.firstOrNull { floor(it.startTime.toFloat() / beatDurationMs).toInt() == beat }
    }

    private fun getVisibleContentWidth(): Int {
        val contentWidth = width - paddingLeft - paddingRight
        return if (contentWidth < 0) 0 else contentWidth
    }

    fun rebuild() {
        rowContainer.removeAllViews()
        chordViews.clear()
        groupStartFlags.clear()
        groupEndFlags.clear()
        lockedFlags.clear()
        spacerView = null
        chordWidth = DEFAULT_INT
        highlightedIndex = -1

        if (beatDurationMs <= 0L) return

        // Example: duration 10000, last chord ending at 12300 and a 500 ms beat give an effective
        // 12300 and ceil(24.6) = 25 beats.
        val effectiveDuration = max(durationMs, chords.maxOfOrNull { it.endTime.toLong() } ?: 0L)
        if (effectiveDuration <= 0L) return

        var beatCount = ceil(effectiveDuration.toDouble() / beatDurationMs).toInt().coerceAtLeast(1)
        // A limit applies only when locked cells are shown and the limit falls before the
        // effective end. Example: limitMs 3000 with a 500 ms beat gives lockIndex 6, so seven
        // cells, and cell 6 is the locked one.
        val limited = showLocked && limitMs >= 0 && limitMs < effectiveDuration
        val lockIndex = if (limited) {
            floor(limitMs.toFloat() / beatDurationMs).toInt().coerceAtLeast(0)
        } else -1
        if (limited) beatCount = minOf(lockIndex + 1, beatCount)

        // Maps a start beat to its chord. Later chords in the list overwrite earlier ones that
        // start in the same beat.
        val chartByTick = HashMap<Int, Chord>()
        for (chord in chords) {
            chartByTick[floor(chord.startTime.toFloat() / beatDurationMs).toInt().coerceAtLeast(0)] = chord
        }

        val groupMargin = DisplayUnits.dpToPx(context, 20f).toInt()
        val chordMargin = DisplayUnits.dpToPx(context, 2f).toInt()
        chordWidth = DisplayUnits.dpToPx(context, 68f).toInt()
        val chordHeight = DisplayUnits.dpToPx(context, 36f).toInt()
        // Example: 25 beats with 4 per row gives 7 rows, and the last row holds a single cell.
        val rowCount = ceil(beatCount / beatsPerRow.toDouble()).toInt()

        for (rowIndex in 0 until rowCount) {
            val group = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Rows are 20 dp apart; cells inside a row are 2 dp apart.
                    if (rowIndex > 0) {
                        marginStart = groupMargin
                    }
                }
            }

            for (localBeat in 0 until beatsPerRow) {
                val globalBeat = rowIndex * beatsPerRow + localBeat
                if (globalBeat >= beatCount) break

                val isLockedCell = limited && globalBeat == lockIndex
                val chord = TextView(context).apply {
                    gravity = Gravity.CENTER
                    setTextColor(ColorResolver.getColor(context, R.color.cs_white_bright_color))
                    textSize = 14f
                    typeface = Typeface.DEFAULT_BOLD
                    maxLines = 1
                    layoutParams = LinearLayout.LayoutParams(
                        chordWidth,
                        chordHeight
                    ).apply {
                        if (localBeat > 0) {
                            marginStart = chordMargin
                        }
                    }
                    // The listener receives whether the cell is locked, this view, the global beat
                    // index and the start-beat map.
                    setOnClickListener(
                        ChordClickListener(
                            isLockedCell,
                            this@MeasureChordTimelineView,
                            globalBeat,
                            chartByTick
                        )
                    )
                }
                chordViews.add(chord)
                groupStartFlags.add(localBeat == 0)
                // The end flag is also set on the final cell of a partial last row, so that row
                // still gets rounded right corners.
                groupEndFlags.add(localBeat == beatsPerRow - 1 || globalBeat == beatCount - 1)
                lockedFlags.add(isLockedCell)
                group.addView(chord)
            }
            rowContainer.addView(group)
        }

        if (limited) {
            spacerView = View(context).apply {
                // The width may still be 0 here before the first layout; onSizeChanged corrects
                // the spacer later.
                val width = ((getVisibleContentWidth() - chordWidth) / 2).coerceAtLeast(0)
                layoutParams = LinearLayout.LayoutParams(width, 1)
            }
            rowContainer.addView(spacerView)
        }

        updateChordStyles()
    }

    fun updateChordStyles() {
        val cornerRadius = DisplayUnits.dpToPx(context, 10f).toInt().toFloat()
        val bgSurface = ColorResolver.getColor(context, R.color.cs_editor_card_background)
        val strokeDetail = ColorResolver.getColor(context, R.color.cs_border_detail_color)
        val strokePrimary = ColorResolver.getColor(context, R.color.cs_primary_color)
        val highlightStrokeWidth = DisplayUnits.dpToPx(context, 1f).toInt()

        // getChordForBeat scans all chords for each cell, so restyling costs cells × chords.
        chordViews.forEachIndexed { index, view ->
            val locked = lockedFlags.getOrNull(index) ?: false
            val chord = getChordForBeat(index)
            val isHighlighted = highlightedIndex == index

            val isStart = groupStartFlags.getOrNull(index) ?: false
            val isEnd = groupEndFlags.getOrNull(index) ?: false
            val leftRadius = if (isStart) cornerRadius else 0f
            val rightRadius = if (isEnd) cornerRadius else 0f

            // A chord label is its tone followed by chordName; locked cells and beats with no
            // chord are blank.
            view.text = when {
                locked -> ""
                chord != null -> "${chord.tone}${chord.chordName}"
                else -> ""
            }

            val bgColor = bgSurface
            // Locked and unlocked cells resolve the same way: a highlighted cell gets the primary
            // color with a 1 dp stroke, and any other cell gets the detail color with a 1 px
            // stroke.
            val strokeColor = when {
                locked && isHighlighted -> strokePrimary
                locked -> strokeDetail
                isHighlighted -> strokePrimary
                else -> strokeDetail
            }
            val strokeWidth = when {
                locked && isHighlighted -> highlightStrokeWidth
                locked -> 1
                isHighlighted -> highlightStrokeWidth
                else -> 1
            }

            // Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, so a row's first cell rounds on the left, its last cell rounds on the
            // right, and a one-cell row rounds on both sides.
            val radii = floatArrayOf(
                leftRadius, leftRadius,
                rightRadius, rightRadius,
                rightRadius, rightRadius,
                leftRadius, leftRadius
            )

            val bgLayer = GradientDrawable().apply {
                setCornerRadii(radii)
                setColor(bgColor)
                setStroke(strokeWidth, strokeColor)
            }
            val finalBackground: Drawable = if (locked) {
                // The lock icon is drawn centered at its intrinsic size over the card background;
                // if the drawable is not found, the plain background is used.
                val lockDrawable = DrawableResolver.getDrawable(context, R.drawable.cs_lock_icon)
                if (lockDrawable != null) {
                    LayerDrawable(arrayOf<Drawable>(bgLayer, lockDrawable)).apply {
                        setLayerGravity(1, Gravity.CENTER)
                        setLayerSize(1, lockDrawable.intrinsicWidth, lockDrawable.intrinsicHeight)
                    }
                } else {
                    bgLayer
                }
            } else {
                bgLayer
            }

            view.background = finalBackground
            view.alpha = if (locked) 0.95f else 1f
            // Clears any compound drawables, since the lock icon is drawn in the background layer.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * Returns null when no cell is highlighted, when the highlighted cell is locked, or when no
     * chord starts in its beat.
     */
    fun getCurrentHighlightedChord(): Chord? {
        val size = chordViews.size
        if (highlightedIndex >= 0 && highlightedIndex < size) {
            return getChordForBeat(highlightedIndex)
        }
        return null
    }

    companion object {
        /**
         * Serves as the default style attribute and as the "no cell width yet" value;
         * onSizeChanged leaves the spacer alone while chordWidth is 0.
         */
        const val DEFAULT_INT = 0
    }
}
