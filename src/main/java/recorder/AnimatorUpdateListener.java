/*
 * Drives one view property from a ValueAnimator's float value; kind picks both how target is cast
 * and the effect: a two-step blink, a scale pulse, or a gradient shift that is redrawn on each
 * frame.
 */
package recorder;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import com.dorvirix.billing.BaseSubActivity;
import com.dorvirix.billing.vo.BgButton;
import com.dorvirix.billing.vo.BgTextView;
import com.dorvirix.recorder.VoiceRecorderActivity;

/**
 * Merged animator listener; kind selects the target:
 * 0 VoiceRecorderActivity (paused: the time text blinks, value 0..1),
 * 3 a TextView and 4 BaseSubActivity's action button (pulse: scale 1 + value, value 0..0.2),
 * 5 BgButton and 6 BgTextView (shimmer: gradient offset = value, 0..2).
 */
public final class AnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public AnimatorUpdateListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator that runs over floats, such as ValueAnimator.ofFloat; with an
        // int animator this line throws.
        float value = (Float) animation.getAnimatedValue();
        switch (kind) {
            // A hard blink, not a fade: value 0.3 gives alpha 1 and value 0.7 gives alpha 0.2.
            case 0:
                ((VoiceRecorderActivity) target).timeText.setAlpha(value < 0.5f ? 1f : 0.2f);
                break;
            case 3:
                scale((TextView) target, value);
                break;
            case 4:
                scale(((BaseSubActivity) target).actionButton, value);
                break;
            case 5:
                ((BgButton) target).gradientOffset = value;
                ((BgButton) target).invalidate();
                break;
            // Kind 6 and any other kind without its own case end up here, cast to BgTextView.
            default:
                ((BgTextView) target).gradientOffset = value;
                ((BgTextView) target).invalidate();
                break;
        }
    }

    /**
     * Scales outward from 1 on both axes, so value 0.2 gives 1.2; a null view, such as an action
     * button not set yet, is skipped.
     */
    private static void scale(View view, float value) {
        if (view == null) return;
        view.setScaleX(1f + value);
        view.setScaleY(1f + value);
    }
}
