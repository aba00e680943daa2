/*
 * Draws a chord box scaled to the view: one vertical line per string and FRETS_SHOWN fret rows,
 * then, from the chord's frets array, an x or o above each muted or open string and a dot with its
 * finger number on each pressed one. With no chord only the empty grid is drawn; setChord triggers
 * a redraw.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import chord.view.Chord;

/**
 * A guitar chord diagram: six strings, five frets from the chord's lowest pressed fret, a dot per
 * pressed string (with its finger number), and "x"/"o" above muted/open strings.
 */
public class ChordView extends View {
    private static final int FRETS_SHOWN = 5;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Chord chord;

    public ChordView(Context context) {
        this(context, null);
    }

    public ChordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStrokeWidth(density);
        dotPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
    }

    public Chord getChord() {
        return chord;
    }

    public void setChord(Chord chord) {
        this.chord = chord;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] frets = chord == null ? null : chord.frets;
        // Six strings with no chord, otherwise at least two, so strings - 1 below is never zero.
        int strings = frets == null ? 6 : Math.max(frets.length, 2);
        // Leaves one and a half text sizes above the grid for the x and o marks, and one text size
        // on each side.
        float top = textPaint.getTextSize() * 1.5f + getPaddingTop();
        float left = getPaddingLeft() + textPaint.getTextSize();
        float width = getWidth() - getPaddingRight() - textPaint.getTextSize() - left;
        float height = getHeight() - getPaddingBottom() - top;
        // Before layout, or in a view too small for the margins, nothing is drawn.
        if (width <= 0 || height <= 0) {
            return;
        }
        float stringGap = width / (strings - 1);
        float fretGap = height / FRETS_SHOWN;
        for (int s = 0; s < strings; s++) {
            canvas.drawLine(left + s * stringGap, top, left + s * stringGap, top + height, linePaint);
        }
        for (int f = 0; f <= FRETS_SHOWN; f++) {
            canvas.drawLine(left, top + f * fretGap, left + width, top + f * fretGap, linePaint);
        }
        if (frets == null) {
            return;
        }
        int maxFret = chord.maxFret();
        // When maxFret() is above FRETS_SHOWN the diagram starts at the lowest pressed fret, and
        // that number is drawn beside the first row.
        int base = maxFret > FRETS_SHOWN ? minPressed(frets) : 1;
        if (base > 1) {
            canvas.drawText(String.valueOf(base), left - textPaint.getTextSize() * 0.6f, top + fretGap * 0.6f, textPaint);
        }
        // Dots take 35% of the smaller gap, so neighbouring dots stay apart.
        float radius = Math.min(stringGap, fretGap) * 0.35f;
        for (int s = 0; s < frets.length; s++) {
            float x = left + s * stringGap;
            int fret = frets[s];
            if (fret < 0) {
                canvas.drawText("x", x, top - textPaint.getTextSize() * 0.4f, textPaint);
            } else if (fret == 0) {
                canvas.drawText("o", x, top - textPaint.getTextSize() * 0.4f, textPaint);
            } else {
                // Centres the dot in its row: with base 1, fret 1 sits 0.5 gaps below the top
                // line; with base 7, fret 9 sits 2.5 gaps down, mid third row.
                float y = top + (fret - base + 0.5f) * fretGap;
                canvas.drawCircle(x, y, radius, dotPaint);
                int[] fingers = chord.fingers;
                if (fingers != null && s < fingers.length && fingers[s] > 0) {
                    // Black on the white dot, then back to white because the same paint draws the
                    // x, o and base labels.
                    textPaint.setColor(0xFF000000);
                    canvas.drawText(String.valueOf(fingers[s]), x, y + textPaint.getTextSize() * 0.35f, textPaint);
                    textPaint.setColor(0xFFFFFFFF);
                }
            }
        }
    }

    /**
     * Smallest positive fret, or 1 when no string is pressed, e.g. {-1, 0, 0} gives 1.
     */
    private static int minPressed(int[] frets) {
        int min = Integer.MAX_VALUE;
        for (int fret : frets) {
            if (fret > 0 && fret < min) {
                min = fret;
            }
        }
        return min == Integer.MAX_VALUE ? 1 : min;
    }
}
