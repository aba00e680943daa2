/*
 * On each animation frame, interpolates a karaoke line's text color, scale, alpha and shadow
 * radius between the given start and end values by the animator's fraction.
 */
package app.ui.runnables

import android.animation.ValueAnimator
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.lyrics.KaraokeLineTextView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.lyrics.LyricsLrcView

internal class LyricsKaraokeAnimatorListener(
    val textView: KaraokeLineTextView,
    val lrcView: LyricsLrcView,
    val fromColor: Int, val toColor: Int,
    val fromScale: Float, val toScale: Float,
    val fromAlpha: Float, val toAlpha: Float,
    val fromShadow: Float, val toShadow: Float
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.getAnimatedFraction()
        // Color goes through lrcView's argbEvaluator rather than the linear formula below, since
        // blending packed color ints numerically would mix channels.
        val color = lrcView.argbEvaluator.evaluate(fraction, fromColor, toColor) as Int
        textView.setTextColor(color)
        // Linear blend: with fromScale 1.0, toScale 1.2 and fraction 0.5, scale is 1.1; alpha and
        // shadow use the same formula.
        val scale = fromScale + (toScale - fromScale) * fraction
        textView.setAlpha(fromAlpha + (toAlpha - fromAlpha) * fraction)
        textView.setScaleX(scale)
        textView.setScaleY(scale)
        val shadow = fromShadow + (toShadow - fromShadow) * fraction
        // Zero offsets keep the glow centered while its radius follows the fraction.
        textView.setShadowLayer(shadow, 0f, 0f, LyricsLrcView.SHADOW_COLOR)
    }
}
