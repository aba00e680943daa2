/*
 * Shows timed lyric lines in a vertical scrolling list, highlights the line whose start time has
 * passed, wipes colour across it word by word, and lets the user drag the list to pick a new time.
 * setLyrics builds one row per line between two spacers, and updateWipeProgress turns a playback
 * time into a current line that is auto-scrolled onto a thin horizontal indicator. The inner
 * NestedScrollView's touch, fling and scroll hooks set shared flags (touchActive, dragged,
 * userScrolling, autoScrolling). onScrollPositionChanged and onTouchReleased read those flags to
 * tell user scrolls from the view's own. While the indicator shows, playback times are only
 * stored, and every user scroll pushes back the two delayed tasks posted on this view.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.lyrics

import compat.ColorResolver
import app.ui.runnables.LyricsAnimatorEndListener
import app.ui.runnables.LyricsKaraokeAnimatorListener
import app.ui.runnables.LyricsLrcLine
import app.ui.runnables.LyricsViewTask
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import kotlin.math.abs
import kotlin.math.roundToInt
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R

class LyricsLrcView : FrameLayout {
	var onTap: (() -> Unit)? = null
	/**
	 * Receives the start time of each new line that reaches the indicator, but only while a finger
	 * is down or a fling is running.
	 */
	var onUserScrubTime: ((Long) -> Unit)? = null
	/**
	 * Receives the start time of the current line on release after a drag, or after a touch that
	 * stopped a fling.
	 */
	@JvmField var onUserSeekCommit: ((Long) -> Unit)? = null
	/**
	 * Fires only when the index really changes, not on every restyle.
	 */
	var onLineChanged: ((LyricsLrcLine, Int) -> Unit)? = null

	constructor(context: Context) : this(context, null)

	/**
	 * Property initializers run before this body, so the 16sp text size and 32dp spacing defaults
	 * act as fallbacks for missing attributes; the snap offset falls back to 0.
	 */
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LyricsLrcView)
		try {
			lineTextSizePx = typedArray.getDimension(R.styleable.LyricsLrcView_lineTextSize, lineTextSizePx)
			lineSpacingPx = typedArray.getDimension(R.styleable.LyricsLrcView_lineSpacing, lineSpacingPx.toFloat())
				.roundToInt()
			indicatorSnapOffsetPx = typedArray.getDimension(R.styleable.LyricsLrcView_indicatorSnapOffset, 0f)
				.roundToInt()
		} finally {
			typedArray.recycle()
		}

		clipChildren = false
		clipToPadding = false

		scrollView.apply {
			isFillViewport = true
			overScrollMode = OVER_SCROLL_NEVER
			isVerticalScrollBarEnabled = false
		}

		// This view holds the scroll view with the indicator drawn over it, so the indicator stays
		// fixed while the rows scroll.
		lineContainer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		scrollView.addView(lineContainer)
		addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

		// A 1.25dp bar, vertically centred and inset 24dp on each side;
		// getIndicatorAnchorInScrollView uses its centre as the snap line.
		indicator.layoutParams = LayoutParams(
			LayoutParams.MATCH_PARENT,
			dpToPx(1.25f)
		).apply {
			gravity = Gravity.CENTER_VERTICAL
			marginStart = dpToPx(24f)
			marginEnd = dpToPx(24f)
		}
		addView(indicator, indicator.layoutParams)

		// The container holds both spacers even before any lyrics; setLyrics re-adds them around
		// the rows.
		lineContainer.addView(topSpacer)
		lineContainer.addView(bottomSpacer)
	}

	@JvmField internal val scrollView: NestedScrollView = object : NestedScrollView(context) {
		override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
			when (ev.actionMasked) {
				// Resets gesture state before the scroll view sees the event. wasUserScrolling
				// records whether a fling was running, so a touch that merely stops it is handled
				// like a drag on release. touchDownScrollY is the baseline for the slop check.
				MotionEvent.ACTION_DOWN -> {
					autoScrolling = false
					wasUserScrolling = userScrolling
					dragged = false
					touchDownScrollY = scrollY
					touchActive = true
					userScrolling = false
					this@LyricsLrcView.removeCallbacks(scrollSettleRunnable)
				}
			}
			// Flags are set before and release is handled after super, so scroll changes caused by
			// this event are processed with the right flags first.
			val handled = super.dispatchTouchEvent(ev)
			when (ev.actionMasked) {
				MotionEvent.ACTION_UP -> onTouchReleased(false)
				MotionEvent.ACTION_CANCEL -> onTouchReleased(true)
			}
			return handled
		}

		// A non-zero value marks a scroll that keeps going after the finger is lifted.
		override fun fling(target: Int) {
			if (target != 0) {
				userScrolling = true
				lastScrollY = scrollY
				removeCallbacks(scrollSettleRunnable)
			}
			super.fling(target)
		}

		// Also reached for the view's own smoothScrollBy and scrollTo calls, which autoScrolling
		// filters out.
		override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
			super.onScrollChanged(l, t, oldl, oldt)
			onScrollPositionChanged(t)
		}
	}
	private val lineContainer = LinearLayout(context).apply {
		orientation = LinearLayout.VERTICAL
	}
	private val topSpacer = View(context).apply {
		layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0)
	}
	private val bottomSpacer = View(context).apply {
		layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0)
	}
	private val indicator = View(context).apply {
		alpha = 0f
		visibility = INVISIBLE
		background = GradientDrawable().apply {
			setColor(ColorResolver.getColor(context, R.color.WhiteSecond))
			cornerRadius = dpToPx(1f).toFloat()
		}
	}

	/**
	 * Kept index-aligned with lines; lineAnimators holds at most one running animator per row.
	 */
	private val lineViews = mutableListOf<KaraokeLineTextView>()
	private val lineAnimators = mutableMapOf<KaraokeLineTextView, ValueAnimator>()
	val argbEvaluator = ArgbEvaluator()

	/**
	 * A drag must move this far from touchDownScrollY before it counts as user scrolling.
	 */
	private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

	@JvmField internal var lines: List<LyricsLrcLine> = emptyList()
	/**
	 * -1 means no line is selected yet.
	 */
	@JvmField internal var currentIndex: Int = -1
	@JvmField internal var touchActive = false
	@JvmField internal var userScrolling = false
	private var dragged = false
	private var wasUserScrolling = false
	private var touchDownScrollY = 0
	private var autoScrolling = false
	/**
	 * Clamped scroll position of the current auto-scroll, checked with a 2px tolerance.
	 */
	private var autoScrollTarget = 0
	@JvmField internal var indicatorVisible = false
	@JvmField internal var lastScrollY = 0
	/**
	 * Last playback time received while the indicator was visible.
	 */
	@JvmField internal var pendingScrubTime: Long? = null

	/**
	 * Posted with LYRICS_RESUME_DELAY after each user interaction, and cancelled and reposted by
	 * the next one.
	 */
	private val resumeFollowRunnable = LyricsViewTask(this, 1)
	/**
	 * Reposted every LYRICS_SCROLL_SETTLE_POLL_INTERVAL while a fling scrolls; touch-down and
	 * setLyrics cancel it.
	 */
	@JvmField internal val scrollSettleRunnable = LyricsViewTask(this, 2)

	private var normalTextColor: Int = ColorResolver.getColor(context, R.color.WhitePrimary)
	private var highlightTextColor: Int = ColorResolver.getColor(context, R.color.orange)
	private var lineTextSizePx: Float = TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_SP,
		16f,
		resources.displayMetrics
	)
	private var lineSpacingPx: Int = dpToPx(32f)
	private var indicatorSnapOffsetPx: Int = 0

	val currentLine: LyricsLrcLine?
		get() = lines.getOrNull(currentIndex)

	/**
	 * Clears all interaction state and pending tasks first, so nothing delayed acts on the rows
	 * about to be replaced.
	 */
	fun setLyrics(nextLines: List<LyricsLrcLine>) {
		removeCallbacks(resumeFollowRunnable)
		pendingScrubTime = null
		touchActive = false
		autoScrolling = false
		userScrolling = false
		dragged = false
		wasUserScrolling = false
		removeCallbacks(scrollSettleRunnable)
		lineViews.clear()
		// Iterates a copy because the end listener added in styleLine removes entries from this
		// map.
		lineAnimators.values.toList().forEach { it.cancel() }
		lineAnimators.clear()
		lines = nextLines
		currentIndex = -1

		lineContainer.removeAllViews()
		lineContainer.addView(topSpacer)

		val inflater = LayoutInflater.from(context)
		nextLines.forEachIndexed { index, line ->
			val textView = inflater.inflate(
				R.layout.item_karaoke_line,
				lineContainer,
				false
			) as KaraokeLineTextView
			textView.text = line.text
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineTextSizePx)
			textView.setWipeColors(highlightTextColor, normalTextColor)
			// Rows start unselected without animation, since they are not laid out yet.
			styleLine(textView, selected = false, hasWords = line.words.isNotEmpty(), animate = false)
			applyLineSpacing(textView, index, nextLines.size)
			lineViews += textView
			lineContainer.addView(textView)
		}

		lineContainer.addView(bottomSpacer)
		setIndicatorVisible(false, animate = false)
		// Posted because spacer heights need the measured first row and viewport.
		post { updateSpacers() }
	}

	fun updateWipeProgress(currentMs: Long, animate: Boolean) {
		if (lines.isEmpty()) return
		// The user controls the position while the indicator shows, so the time is only
		// remembered.
		if (indicatorVisible) {
			pendingScrubTime = currentMs
			return
		}

		// Last line that has already started; stops at the first line still ahead.
		var newIndex = 0
		for (index in lines.indices) {
			if (lines[index].timeMs > currentMs) break
			newIndex = index
		}

		if (newIndex in lines.indices) {
			setCurrentIndex(newIndex)
			// Called on every update; scrollToLineIndex does nothing when already at the target.
			scrollToLineIndex(newIndex, animate)
		}

		val currentView = lineViews.getOrNull(currentIndex) ?: return
		val words = lines.getOrNull(currentIndex)?.words.orEmpty()
		// Lines without word timing are coloured whole by styleLine instead of wiped.
		if (words.isEmpty()) return

		// Sums word text lengths. For "Hello" at 1000–1500 and "world" at 1500–2500, currentMs
		// 2000 gives 5 + 5 × 0.5 = 7.5 characters.
		var revealedChars = 0f
		for (word in words) {
			val charCount = word.text.length.toFloat()
			when {
				currentMs >= word.endMs -> revealedChars += charCount
				currentMs > word.startMs -> {
					val duration = word.endMs - word.startMs
					// A zero or negative duration counts as fully revealed, which avoids dividing
					// by zero; otherwise the ratio lies between 0 and 1.
					val partialRatio = if (duration <= 0L) 1f else {
						((currentMs - word.startMs).toFloat() / duration.toFloat())
					}
					revealedChars += charCount * partialRatio
					break
				}
				else -> break
			}
		}

		currentView.setWipe(revealedChars, true)
	}

	/**
	 * Pushes the new colour into every row's wipe, then restyles without animation.
	 */
	fun setNormalTextColor(color: Int) {
		normalTextColor = color
		lineViews.forEach { it.setWipeColors(highlightTextColor, normalTextColor) }
		refreshLineStyles(animate = false)
	}

	fun setHighlightTextColor(color: Int) {
		highlightTextColor = color
		lineViews.forEach { it.setWipeColors(highlightTextColor, normalTextColor) }
		refreshLineStyles(animate = false)
	}

	fun setLineTextSizeSp(textSizeSp: Float) {
		lineTextSizePx = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_SP,
			textSizeSp,
			resources.displayMetrics
		)
		// Spacers are recomputed after layout because the head padding depends on the first row's
		// new height.
		lineViews.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineTextSizePx) }
		requestLayout()
		post { updateSpacers() }
	}

	fun setLineSpacingDp(spacingDp: Float) {
		lineSpacingPx = dpToPx(spacingDp)
		lineViews.forEachIndexed { index, view ->
			applyLineSpacing(view, index, lineViews.size)
		}
		requestLayout()
		post { updateSpacers() }
	}

	/**
	 * updateSpacers also re-scrolls the current line onto the shifted anchor.
	 */
	fun setIndicatorSnapOffsetDp(offsetDp: Float) {
		indicatorSnapOffsetPx = dpToPx(offsetDp)
		post { updateSpacers() }
	}

	/**
	 * Restyles all rows on every call. Each row's animator restarts from its present values toward
	 * the same targets, even when the index is unchanged.
	 */
	private fun setCurrentIndex(newIndex: Int) {
		if (newIndex !in lines.indices) return
		val changed = currentIndex != newIndex
		currentIndex = newIndex
		refreshLineStyles(animate = true)
		if (changed) {
			onLineChanged?.invoke(lines[newIndex], newIndex)
		}
	}

	private fun refreshLineStyles(animate: Boolean) {
		lineViews.forEachIndexed { index, view ->
			val selected = index == currentIndex
			val hasWords = lines.getOrNull(index)?.words?.isNotEmpty() == true
			styleLine(view, selected, hasWords, animate)
			// Only the selected row with word timing keeps its wipe; every other row is reset to
			// none.
			if (!selected || !hasWords) {
				view.setWipe(0f, false)
			}
		}
	}

	private fun styleLine(
		view: KaraokeLineTextView,
		selected: Boolean,
		hasWords: Boolean,
		animate: Boolean
	) {
		// A selected row with words keeps the normal colour because the wipe draws the highlight;
		// a selected row without words turns fully highlighted.
		val targetTextColor = if (selected && !hasWords) highlightTextColor else normalTextColor
		val targetAlpha = if (selected) 1f else 0.64f
		val targetScale = if (selected) 1.06f else 1f
		val targetShadowRadius = if (selected) 24f else 0f
		val fromTextColor = view.currentTextColor
		val fromAlpha = view.alpha
		val fromScale = view.scaleX
		// Derived from isSelected before it is overwritten below, so it reflects the row's
		// previous state.
		val fromShadowRadius = if (view.isSelected) 24f else 0f
		view.isSelected = selected
		// A centred pivot makes the 1.06 scale grow evenly around the row's middle.
		view.pivotX = view.width / 2f
		view.pivotY = view.height / 2f

		// Stops any earlier animator so two animators never drive the same row.
		lineAnimators.remove(view)?.cancel()
		view.animate().cancel()

		// Unlaid-out rows jump straight to the target, because their size and pivot are not known
		// yet.
		if (!animate || !view.isLaidOut) {
			view.setTextColor(targetTextColor)
			view.alpha = targetAlpha
			view.scaleX = targetScale
			view.scaleY = targetScale
			view.setShadowLayer(targetShadowRadius, 0f, 0f, SHADOW_COLOR)
			return
		}

		ValueAnimator.ofFloat(0f, 1f).apply {
			duration = KARAOKE_ANIMATION_DURATION_MS
			addUpdateListener(
				LyricsKaraokeAnimatorListener(
					view,
					this@LyricsLrcView,
					fromTextColor,
					targetTextColor,
					fromScale,
					targetScale,
					fromAlpha,
					targetAlpha,
					fromShadowRadius,
					targetShadowRadius
				)
			)
			addListener(LyricsAnimatorEndListener { lineAnimators.remove(view) })
			lineAnimators[view] = this
			start()
		}
	}

	/**
	 * The third argument receives the line count. With 3 lines, rows 0 and 1 get lineSpacingPx and
	 * row 2 gets 0, leaving the tail gap to the bottom spacer.
	 */
	private fun applyLineSpacing(view: KaraokeLineTextView, index: Int, lastIndex: Int) {
		val params = (view.layoutParams as? LinearLayout.LayoutParams)
			?: LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		params.bottomMargin = if (index == lastIndex - 1) 0 else lineSpacingPx
		view.layoutParams = params
	}

	/**
	 * A fling started in this gesture waits for the settle task. A drag, or a touch that stopped a
	 * fling, snaps to the current line and commits its time. Anything else is a tap, reported only
	 * if not cancelled. Every path restarts the resume delay.
	 */
	private fun onTouchReleased(cancelled: Boolean) {
		touchActive = false
		if (userScrolling) {
			removeCallbacks(scrollSettleRunnable)
			postDelayed(scrollSettleRunnable, LYRICS_SCROLL_SETTLE_POLL_INTERVAL)
			removeCallbacks(resumeFollowRunnable)
			postDelayed(resumeFollowRunnable, LYRICS_RESUME_DELAY)
			return
		}

		when {
			dragged || wasUserScrolling -> {
				val index = currentIndex
				if (index in lines.indices) {
					// scrollToLineIndex posts again, so the snap runs after pending scroll
					// updates.
					post { scrollToLineIndex(index, animate = true) }
				}
				lines.getOrNull(currentIndex)?.let { line ->
					onUserSeekCommit?.invoke(line.timeMs)
				}
				removeCallbacks(resumeFollowRunnable)
				postDelayed(resumeFollowRunnable, LYRICS_RESUME_DELAY)
			}

			else -> {
				if (!cancelled) {
					onTap?.invoke()
				}
				removeCallbacks(resumeFollowRunnable)
				postDelayed(resumeFollowRunnable, LYRICS_RESUME_DELAY)
			}
		}
	}

	private fun onScrollPositionChanged(scrollY: Int) {
		if (lines.isEmpty()) return

		// Intermediate positions of the view's own scroll are ignored; once within 2px of the
		// target the flag clears and processing continues.
		if (autoScrolling) {
			// Ignore intermediate positions of our own scroll until it reaches its target.
			if (abs(scrollY - autoScrollTarget) <= 2) {
				autoScrolling = false
			} else {
				return
			}
		} else if (touchActive) {
			// Movement within touchSlop of the touch-down position is not yet a drag.
			if (!dragged && abs(scrollY - touchDownScrollY) <= touchSlop) {
				return
			}
			if (!dragged) {
				dragged = true
			}
			removeCallbacks(resumeFollowRunnable)
			postDelayed(resumeFollowRunnable, LYRICS_RESUME_DELAY)
			setIndicatorVisible(true, animate = true)
		} else if (indicatorVisible || userScrolling) {
			removeCallbacks(resumeFollowRunnable)
			postDelayed(resumeFollowRunnable, LYRICS_RESUME_DELAY)
			setIndicatorVisible(true, animate = true)
		}

		// Each fling step records its position and restarts the settle poll.
		if (userScrolling && !touchActive) {
			lastScrollY = scrollY
			removeCallbacks(scrollSettleRunnable)
			postDelayed(scrollSettleRunnable, LYRICS_SCROLL_SETTLE_POLL_INTERVAL)
		}

		// A plain auto-scroll with the indicator hidden never changes the line here.
		if (!touchActive && !userScrolling && !indicatorVisible) return
		val nextIndex = findIndexClosestToIndicator()
		if (nextIndex !in lines.indices || nextIndex == currentIndex) return

		setCurrentIndex(nextIndex)
		// An auto-scroll that ends while the indicator is visible can change the line without
		// reporting a scrub time.
		if (touchActive || userScrolling) {
			onUserScrubTime?.invoke(lines[nextIndex].timeMs)
		}
	}

	/**
	 * Compares each row's bottom edge with the indicator in content coordinates. With scrollY 300
	 * and anchor 400, rows ending at 650 and 720 yield the second (distance 20). Ties keep the
	 * earlier row; the result is -1 before measurement.
	 */
	private fun findIndexClosestToIndicator(): Int {
		if (lineViews.isEmpty() || scrollView.height == 0) return -1
		val indicatorY = scrollView.scrollY + getIndicatorAnchorInScrollView()
		var bestIndex = -1
		var bestDistance = Float.MAX_VALUE
		lineViews.forEachIndexed { index, view ->
			val distance = abs(view.bottom.toFloat() - indicatorY)
			if (distance < bestDistance) {
				bestDistance = distance
				bestIndex = index
			}
		}
		return bestIndex
	}

	fun setIndicatorVisible(visible: Boolean, animate: Boolean) {
		// With the state unchanged, a hide still forces alpha 0 and invisibility at once, and a
		// show only ensures visibility.
		if (indicatorVisible == visible) {
			if (visible) {
				indicator.visibility = VISIBLE
			} else {
				indicator.alpha = 0f
				indicator.visibility = INVISIBLE
			}
			return
		}
		indicatorVisible = visible
		val targetAlpha = if (visible) 1f else 0f
		indicator.animate().cancel()
		if (visible) {
			indicator.visibility = VISIBLE
		}
		if (!animate) {
			indicator.alpha = targetAlpha
			if (!visible) indicator.visibility = INVISIBLE
			return
		}
		indicator.animate()
			.alpha(targetAlpha)
			.setDuration(120L)
			.withEndAction {
				// Reads the flag when the fade ends, so a show requested during a fade-out keeps
				// the indicator visible.
				if (!indicatorVisible) indicator.visibility = INVISIBLE
			}
			.start()
	}

	/**
	 * Brings the row's bottom edge onto the indicator. A bottom of 900 with anchor 400 targets
	 * 500; a 1200px container in an 800px viewport clamps this to 400.
	 */
	private fun scrollToLineIndex(index: Int, animate: Boolean) {
		val lineView = lineViews.getOrNull(index) ?: return
		// Posted so row and container heights are measured first.
		post {
			val indicatorY = getIndicatorAnchorInScrollView()
			val containerHeight = scrollView.height
			val maxScroll = (lineContainer.height - containerHeight).coerceAtLeast(0)
			val target = lineView.bottom - indicatorY
			val clamped = target.coerceIn(0, maxScroll)
			if (scrollView.scrollY == clamped) {
				autoScrolling = false
				return@post
			}
			// Set before scrolling so onScrollPositionChanged treats the resulting positions as
			// the view's own.
			autoScrolling = true
			autoScrollTarget = clamped
			if (animate) {
				// The x delta also returns any horizontal offset to 0.
				scrollView.smoothScrollBy(0 - scrollView.scrollX, clamped - scrollView.scrollY)
			} else {
				scrollView.scrollTo(0, clamped)
				autoScrolling = false
			}
		}
	}

	// Pads above the first and below the last line so every line can reach the indicator.
	private fun updateSpacers() {
		// Viewport 800, anchor 400 and first row 60 give a head of 340 and a tail of 400, so the
		// first row's bottom meets the anchor at scroll 0 and the last row's at maximum scroll.
		val snapOffset = getIndicatorAnchorInScrollView()
		val headPadding = (snapOffset - (lineViews.firstOrNull()?.height ?: 0)).coerceAtLeast(0)
		val tailPadding = (scrollView.height - snapOffset).coerceAtLeast(0)
		(topSpacer.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
			params.height = headPadding
			topSpacer.layoutParams = params
		}
		(bottomSpacer.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
			params.height = tailPadding
			bottomSpacer.layoutParams = params
		}
		// The content height just changed, so the current line is re-placed without animation.
		if (currentIndex >= 0) {
			scrollToLineIndex(currentIndex, animate = false)
		}
	}

	private fun getIndicatorAnchorInScrollView(): Int {
		// Returns 0 until the scroll view has a height.
		if (scrollView.height == 0) return 0
		// Before layout, the viewport middle stands in for the centred indicator: height 800 and
		// offset 20 give 420.
		if (!indicator.isLaidOut || !scrollView.isLaidOut) {
			return (scrollView.height / 2 + indicatorSnapOffsetPx)
				.coerceIn(0, scrollView.height)
		}

		val indicatorCenter = indicator.y + (indicator.height / 2f)
		val relativeY = indicatorCenter - scrollView.y
		return (relativeY.roundToInt() + indicatorSnapOffsetPx)
			.coerceIn(0, scrollView.height)
	}

	/**
	 * Truncates toward zero: 1.25dp at density 2 gives 2px.
	 */
	private fun dpToPx(dp: Float): Int {
		return TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP,
			dp,
			resources.displayMetrics
		).toInt()
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		// A height change moves the anchor and the tail padding, so the spacers are redone.
		if (h != oldh) {
			post { updateSpacers() }
		}
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		removeCallbacks(resumeFollowRunnable)
		removeCallbacks(scrollSettleRunnable)
		// Iterates a copy, for the same reason as in setLyrics.
		lineAnimators.values.toList().forEach { it.cancel() }
		lineAnimators.clear()
	}

	companion object {
		private const val KARAOKE_ANIMATION_DURATION_MS = 160L
		/**
		 * Time without interaction before the resume task runs.
		 */
		private const val LYRICS_RESUME_DELAY = 2_000L
		private const val LYRICS_SCROLL_SETTLE_POLL_INTERVAL = 72L
		val SHADOW_COLOR = Color.parseColor("#4DFFFFFF")

		/**
		 * Static wrappers that let code outside the class run the private restyle and spacer
		 * update.
		 */
		@JvmStatic
		fun updateHighlight(view: LyricsLrcView) = view.refreshLineStyles(animate = true)

		@JvmStatic
		fun updateLayout(view: LyricsLrcView) = view.updateSpacers()
	}
}
