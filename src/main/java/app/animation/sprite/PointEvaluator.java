/*
 * Linearly interpolates between two PointF values into a new point; evaluate casts its arguments
 * and delegates to interpolate.
 */
package app.animation.sprite;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

class PointEvaluator implements TypeEvaluator {
    /**
     * The first argument is the point at fraction 0 and the second the point at fraction 1; e.g.
     * from (0,0) to (10,20) at 0.5 gives (5,10).
     */
    public PointF interpolate(float fraction, PointF pointBeingAnimated, PointF pointPrevious) {
        return new PointF(
                pointBeingAnimated.x + (pointPrevious.x - pointBeingAnimated.x) * fraction,
                pointBeingAnimated.y + (pointPrevious.y - pointBeingAnimated.y) * fraction);
    }

    @Override
    public Object evaluate(float fraction, Object point1, Object point2) {
        return interpolate(fraction, (PointF) point1, (PointF) point2);
    }
}
