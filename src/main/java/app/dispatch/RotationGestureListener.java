/*
 * Turns drags on a view into pitch and yaw rotation matrices on a shared SceneRenderer. onTouch
 * passes every event to a GestureDetector, which calls onDown to record the press point and
 * onScroll to turn each move into angle deltas. Those deltas are first rotated by the yaw that
 * onFrame stores each frame, so a drag acts relative to the current heading. Matrix writes happen
 * while holding the renderer's monitor, and a single tap is passed on as a click on the renderer's
 * view.
 */
package app.dispatch;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Translates touch swipes into rotation updates.
 */
public final class RotationGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, FrameListener {

    /**
     * The pitch limit in degrees.
     */
    private static final float ROTATION_X_LIMIT = 45f;

    public final SceneRenderer renderer;
    public final GestureDetector detector;
    /**
     * The last pointer position. onScroll measures from here instead of using the detector's own
     * deltas.
     */
    public final PointF lastTouch;
    /**
     * Accumulated angles in degrees: x drives the yaw matrix and y is the pitch, clamped to ±45.
     */
    public final PointF rotation;

    /**
     * Pixels of drag per degree, so a 50 px drag adds 2 degrees.
     */
    public final float sensitivity;

    /**
     * Written by onFrame and read by onScroll. Volatile so a value written on one thread is seen
     * on another.
     */
    public volatile float yaw;

    public RotationGestureListener(Context context, SceneRenderer renderer) {
        this.renderer = renderer;

        sensitivity = 25;
        lastTouch = new PointF();
        rotation = new PointF();
        detector = new GestureDetector(context, this);

        // Starting heading until the first onFrame arrives.
        yaw = (float) Math.PI;
    }

    @Override
    public void onFrame(float[] headView, float yawRadians) {
        yaw = -yawRadians;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        lastTouch.set(event.getX(), event.getY());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float dx, float dy) {
        // The detector's dx/dy are overwritten with the distance from the previous event, scaled
        // by sensitivity.
        dx = (event2.getX() - lastTouch.x) / sensitivity;
        dy = (event2.getY() - lastTouch.y) / sensitivity;
        lastTouch.set(event2.getX(), event2.getY());

        // Read once so cos and sin are computed from the same yaw even if onFrame runs meanwhile.
        float yaw = this.yaw;
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);

        // Rotates the drag by yaw. At yaw 0, dx=2 and dy=0 give x -= 2 with y unchanged. At yaw
        // π/2 the same drag adds 2 to y instead.
        rotation.x -= cosYaw * dx - sinYaw * dy;
        rotation.y += sinYaw * dx + cosYaw * dy;
        // Clamps pitch, for example 50 becomes 45.
        rotation.y = Math.max(-ROTATION_X_LIMIT, Math.min(ROTATION_X_LIMIT, rotation.y));

        // Apply the touch rotation to the renderer's matrices
        synchronized (renderer) {
            renderer.pitch = rotation.y;
            float cosRoll = (float) Math.cos(renderer.roll);
            float sinRoll = (float) Math.sin(renderer.roll);
            // Pitch turns about the axis (cos roll, sin roll, 0), so the tilt follows the
            // renderer's current roll.
            Matrix.setRotateM(renderer.pitchMatrix, 0, -renderer.pitch, cosRoll, sinRoll, 0);
            Matrix.setRotateM(renderer.yawMatrix, 0, -rotation.x, 0, 1, 0);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Reports the tap as consumed when the view's click handling does.
        return renderer.view.performClick();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // onDown returns true so the detector keeps receiving the rest of the gesture.
        return detector.onTouchEvent(event);
    }
}
