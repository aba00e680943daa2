/*
 * Draws the text normally, then repaints it in the wipe colors up to a fractional character
 * position, one clipped line at a time, with a short gradient at the wipe's leading edge. setWipe
 * and setWipeColors store the fields that onDraw reads, and they invalidate only when a value
 * changes; onDraw borrows the shared paint and restores its shader and color afterwards.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.lyrics

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.floor
import kotlin.math.min

class KaraokeLineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * The whole part is a character offset, and the fractional part is how far across that
     * character the wipe has reached.
     */
    private var wipePosition: Float = 0f
    private var wipeEnabled: Boolean = false
    private var wipeStartColor: Int = currentTextColor
    private var wipeEndColor: Int = currentTextColor

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val layout = layout ?: return
        val text = text ?: return
        val textLength = text.length

        if (!wipeEnabled || wipePosition <= 0f || textLength == 0) {
            return
        }

        // E.g. 3.4 gives charIndex 3 and fraction 0.4; positions past the end clamp to textLength,
        // which wipes the last line to its right end.
        val charIndex = floor(wipePosition.toDouble()).toFloat().toInt().coerceIn(0, textLength)
        val fraction = (wipePosition - charIndex).coerceIn(0f, 1f)
        val paint = paint
        val originalColor = paint.color

        canvas.save()
        // Shifts to the padded text area so layout coordinates land on the glyphs drawn by
        // super.onDraw.
        canvas.translate(
            compoundPaddingLeft.toFloat(),
            totalPaddingTop.toFloat()
        )

        // Redraw every line up to the wiped one, clipped to its wiped part
        val targetLine = layout.getLineForOffset(min(charIndex, textLength - 1))
        for (line in 0..targetLine) {
            val top = layout.getLineTop(line).toFloat()
            val bottom = layout.getLineBottom(line).toFloat()
            val lineLeft = layout.getLineLeft(line)
            var lineRight = layout.getLineRight(line)

            if (line < targetLine) {
                paint.shader = null
                paint.color = wipeStartColor
            } else {
                if (charIndex < textLength) {
                    val wipeX = layout.getPrimaryHorizontal(charIndex)
                    val nextOffset = charIndex + 1
                    val nextRight =
                        if (layout.getLineForOffset(nextOffset) == targetLine) {
                            layout.getPrimaryHorizontal(nextOffset)
                        } else {
                            lineRight
                        }
                    // The right edge moves fraction of the way across the current character: wipeX
                    // 100, nextRight 120 and fraction 0.4 give 108; when the next offset wraps to
                    // another line, the line end is used instead.
                    lineRight = ((nextRight - wipeX) * fraction + wipeX).coerceIn(
                        lineLeft,
                        lineRight
                    )
                }

                // The fade spans half the text size, but never more than the wiped part of the
                // line.
                val edgeWidth = min(
                    lineRight - lineLeft,
                    paint.textSize * 0.5f
                )

                if (edgeWidth > 0.5f) {
                    val edgeLeft = lineRight - edgeWidth
                    // CLAMP extends the start color left of edgeLeft, so only the last edgeWidth
                    // pixels fade toward the end color.
                    paint.shader = LinearGradient(
                        edgeLeft,
                        0f,
                        lineRight,
                        0f,
                        wipeStartColor,
                        wipeEndColor,
                        Shader.TileMode.CLAMP
                    )
                } else {
                    paint.shader = null
                    paint.color = wipeStartColor
                }
            }

            if (lineRight <= lineLeft) {
                continue
            }

            canvas.save()
            canvas.clipRect(lineLeft, top, lineRight, bottom)
            // The whole layout is drawn, but the clip leaves only this line's wiped strip visible.
            layout.draw(canvas)
            canvas.restore()
        }

        canvas.restore()
        paint.shader = null
        paint.color = originalColor
    }

    fun setWipe(progressChars: Float, visible: Boolean) {
        // Skipping unchanged values lets callers push the same position every frame without
        // triggering a redraw.
        if (wipeEnabled == visible && wipePosition == progressChars) {
            return
        }
        wipePosition = progressChars
        wipeEnabled = visible
        invalidate()
    }

    fun setWipeColors(startColor: Int, endColor: Int) {
        if (wipeStartColor == startColor && wipeEndColor == endColor) {
            return
        }
        wipeStartColor = startColor
        wipeEndColor = endColor
        if (wipeEnabled) {
            invalidate()
        }
    }
}
