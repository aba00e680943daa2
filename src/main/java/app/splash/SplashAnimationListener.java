package app.splash;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Drives the splash entrance from one animator running 0 to 1: the icon fades in while it grows
 * to full size, and the title fades in while it rises into place.
 */
public final class SplashAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final View icon;
    public final View title;

    public SplashAnimationListener(View icon, View title) {
        this.icon = icon;
        this.title = title;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (Float) animation.getAnimatedValue();
        float scale = 0.6f + 0.4f * fraction;
        icon.setAlpha(fraction);
        icon.setScaleX(scale);
        icon.setScaleY(scale);
        title.setAlpha(fraction);
        title.setTranslationY((1f - fraction) * title.getHeight());
    }
}
