/*
 * Map object that draws one filled point at a fixed scene position, with its size set by the paint
 * width; it ignores clicks.
 */
package lt.cyvania.ozas.views.map.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Point scene object.
 */
public class PointObject extends MapObject {
    private final float mX;
    private final float mY;
    private final Paint mPaint;

    public PointObject(float x, float y, float z, String color, float width) {
        super(z, null);
        mX = x;
        mY = y;
        mPaint = toPaint(color, width, Paint.Style.FILL);
    }

    @Override
    void draw(Canvas canvas) {
        canvas.drawPoint(mX, mY, mPaint);
    }

    @Override
    boolean onClick(float x, float y) {
        // False passes the click on to the objects below.
        return false;
    }
}
