/*
 * Map object that draws one fixed Path with a Paint built from a colour, width and style; it has
 * no click listener.
 */
package lt.cyvania.ozas.views.map.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class PathObject extends MapObject {
    private final Path mPath;
    private final Paint mPaint;

    public PathObject(Path path, float z, String color, float width, Paint.Style style) {
        super(z, null);
        mPath = path;
        mPaint = toPaint(color, width, style);
    }

    @Override
    void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    boolean onClick(float x, float y) {
        // Returning false lets MapView offer the click to the objects drawn beneath.
        return false;
    }
}
