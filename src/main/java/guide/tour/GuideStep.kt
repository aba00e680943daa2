/*
 * Bundles one tour step: the point it centers on, its ripple shape and spec, and an optional guide
 * layout.
 */
package guide.tour

import android.graphics.PointF

import app.anim.ripple.RippleShape
import app.anim.spec.RippleSpec

import com.dorvirix.guidelib.SimpleGuideLayout

class GuideStep(
    val anchor: PointF,
    val shape: RippleShape,
    val effect: RippleSpec,
    val layout: SimpleGuideLayout?
)
