package lt.cyvania.ozas.views.map.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;

public class LineObject extends MapObject {
    /**  Line end points as consecutive x, y pairs */
    private final float[] mPoints;

    /** Paint to draw the lines */
    private final Paint mPaint;

    public LineObject(float x0, float y0, float x1, float y1, float z,
                      String color, float width) {
        // A single segment from (x0,y0) to (x1,y1).
        this(new float[]{x0, y0, x1, y1}, z, color, width);
    }

    public LineObject(float[] points, float z, String color, float width) {
        super(z, null);

        // Values come as x,y pairs. drawLines takes each four values as one separate segment.
        if (points.length % 4 != 0) {
            throw new IllegalArgumentException("Points do not make whole segments");
        }

        mPoints = points;
        mPaint = toPaint(color, width, Paint.Style.STROKE);
    }

    @Override
    void draw(Canvas canvas) {
        canvas.drawLines(mPoints, mPaint);
    }

    @Override
    boolean onClick(float x, float y) {
        /* Lines do not react to clicks */
        return false;
    }
}
