/*
 * Draws the same sliding gradient pill as the button variant, here behind a text view's text. The
 * first onSizeChanged creates the paint and a five-second animator over 0 to 2 that repeats
 * without end. Attaching to a window starts the animator again if it is not started, and detaching
 * ends it while it runs. onDraw paints the pill only once the paint exists.
 */
package com.dorvirix.billing.vo;

import recorder.AnimatorUpdateListener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BgTextView extends AppCompatTextView {

    public static final int defaultValue = 0;

    /**
     * Scales the width into the horizontal gradient shift applied in onDraw.
     */
    public float gradientOffset;
    public Paint shimmerPaint;
    public ValueAnimator shimmerAnimator;

    public BgTextView(Context context) {
        super(context);
    }

    public BgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shimmerAnimator != null && !shimmerAnimator.isStarted()) {
            shimmerAnimator.start();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shimmerAnimator != null && shimmerAnimator.isRunning()) {
            // end() leaves the animator not started, so the next attach starts it over.
            shimmerAnimator.end();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (null != shimmerPaint) {
            int width = getWidth();
            int height = getHeight();
            canvas.save();
            float shimmerOffset = width * gradientOffset;
            // Moving the canvas left by shimmerOffset and drawing from shimmerOffset keeps the
            // pill fixed on screen while the shader, bound to canvas space, shifts. Width 100 at
            // offset 1.5 samples gradient positions 150 to 250, which MIRROR folds back.
            canvas.translate(-shimmerOffset, 0);
            canvas.drawRoundRect(shimmerOffset, 0, shimmerOffset + width, height, width / 2f, width / 2f, shimmerPaint);
            canvas.restore();
        }
        // Text is drawn after the pill so it sits above it.
        super.onDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null == shimmerPaint) {
            int startColor = 0xFF9C82FF;
            int endColor = 0xFF6FD3F9;
            int shimmerColor1 = 0xFF695CFF;
            int shimmerColor2 = 0xFF4648FE;
            int shimmerColor3 = 0xFF577AFE;
            final int[] colors = { startColor
                    , shimmerColor1
                    , shimmerColor2
                    , shimmerColor3
                    , endColor };
            final float[] positions = new float[colors.length];
            // Evenly spaced stops; with five colors they are 0.25 apart.
            float step = 1f / (colors.length - 1f);
            for (int i = 0; i < colors.length; ++i) {
                positions[i] = i * step;
            }
            shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shimmerPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, positions, Shader.TileMode.MIRROR));
            shimmerAnimator = ValueAnimator.ofFloat(0, 2);
            shimmerAnimator.setDuration(5000);
            shimmerAnimator.addUpdateListener(new AnimatorUpdateListener(this, 6));
            shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
            shimmerAnimator.start();
        }
    }

}
