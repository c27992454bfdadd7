/*
 * A filled circle on the map canvas, drawn at a fixed centre with a paint built from a colour
 * string and hit-tested by its distance from that centre, so a click inside the circle or on its
 * edge fires its listener.
 */
package lt.cyvania.ozas.views.map.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleObject extends MapObject {
    /** x coordinate of the circle centre */
    private final float mX;

    /** y coordinate of the circle centre */
    private final float mY;

    /** Circle radius */
    private final float mRadius;

    /** Paint to draw the circle */
    private final Paint mPaint;

    public CircleObject(float x, float y, float z, float radius, String color,
                        OnClickListener onClickListener) {
        super(z, onClickListener);

        mX = x;
        mY = y;
        mRadius = radius;

        // The single-argument toPaint builds a FILL-style paint, so the circle is drawn solid
        // rather than as an outline.
        mPaint = toPaint(color);
    }

    @Override
    void draw(Canvas canvas) {
        canvas.drawCircle(mX, mY, mRadius, mPaint);
    }

    @Override
    boolean onClick(float x, float y) {
        // Without a listener the click is declined, so the parent can offer it to lower objects.
        if (mOnClickListener == null) {
            return false;
        }

        float distance = (float) calculateDistance(x, y, mX, mY);
        // The test is inclusive: a click at (3, 4) on a circle centred at (0, 0) with radius 5 has
        // distance 5 and still counts as a hit.
        if (distance <= mRadius) {
            mOnClickListener.onClick();
            return true;
        }

        return false;
    }

    private static double calculateDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }
}
