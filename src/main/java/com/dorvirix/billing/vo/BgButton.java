/*
 * Paints an animated gradient pill behind the button's own text. The paint and an endlessly
 * repeating animator are built once, on the first size change; attaching to a window restarts the
 * animator and detaching ends it. onDraw shifts the gradient inside a fixed rounded rectangle by
 * gradientOffset times the width, then lets the superclass draw on top.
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

import androidx.appcompat.widget.AppCompatButton;

public class BgButton extends AppCompatButton {

    public static final int defaultValue = 0;

    /**
     * Fraction of the width by which onDraw slides the gradient; 0 means no shift.
     */
    public float gradientOffset;

    /**
     * Null until the first onSizeChanged, and onDraw skips the pill until then.
     */
    public Paint shimmerPaint;

    public ValueAnimator shimmerAnimator;

    public BgButton(Context context) {
        super(context);
    }

    public BgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BgButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
            shimmerAnimator.end();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (shimmerPaint != null) {
            int width = getWidth();
            int height = getHeight();
            canvas.save();
            float shimmerOffset = width * gradientOffset;
            canvas.translate(-shimmerOffset, 0);
            // The translate and the shifted left edge cancel, so on screen the pill stays at 0 to
            // width while the shader is sampled from shimmerOffset onward. With width 200 and
            // offset 0.5 it samples 100 to 300, and MIRROR reflects the part past 200.
            canvas.drawRoundRect(shimmerOffset, 0, shimmerOffset + width, height, width / 2f, width / 2f, shimmerPaint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shimmerPaint == null) {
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
            // Five colors give a step of 0.25, so the stops fall at 0, 0.25, 0.5, 0.75 and 1.
            float step = 1f / (colors.length - 1f);
            for (int i = 0; i < colors.length; ++i) {
                positions[i] = i * step;
            }
            shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The gradient keeps the width seen here, because later size changes skip this block
            // once shimmerPaint is set.
            shimmerPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, positions, Shader.TileMode.MIRROR));
            shimmerAnimator = ValueAnimator.ofFloat(0, 2);
            shimmerAnimator.setDuration(5000);
            shimmerAnimator.addUpdateListener(new AnimatorUpdateListener(this, 5));
            shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
            shimmerAnimator.start();
        }
    }

}
