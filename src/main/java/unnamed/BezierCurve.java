/*
 * Mutable cubic Bézier segment holding two control points and an end point; the start point is not
 * stored here. Each setter writes into the existing PointF, so objects already obtained from the
 * getters see later changes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.PointF;

public class BezierCurve {

    public final PointF controlPoint1;
    public final PointF controlPoint2;
    public final PointF endPoint;

    public BezierCurve() {
        controlPoint1 = new PointF();
        controlPoint2 = new PointF();
        endPoint = new PointF();
    }

    /**
     * Stores the given PointF objects themselves, so later changes the caller makes to them also
     * change this curve.
     */
    public BezierCurve(PointF controlPoint1, PointF controlPoint2, PointF endPoint) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.endPoint = endPoint;
    }

    public PointF getControlPoint1() {
        return controlPoint1;
    }

    public PointF getControlPoint2() {
        return controlPoint2;
    }

    public PointF getEndPoint() {
        return endPoint;
    }


    public void setControlPoint1(float x, float y) {
        this.controlPoint1.set(x, y);
    }

    public void setControlPoint2(float x, float y) {
        this.controlPoint2.set(x, y);
    }

    public void setEndPoint(float x, float y) {
        this.endPoint.set(x, y);
    }

    /**
     * Prints the end point first, as v=, then both control points, with two decimals each in the
     * default locale, so the decimal separator may be a comma.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f",
                endPoint.x, endPoint.y, controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y);
    }
}
