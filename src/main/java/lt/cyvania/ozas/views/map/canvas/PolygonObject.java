/*
 * Map object that draws a polygon given as flat x, y pairs and tests clicks against its painted
 * pixels. The constructor builds the path, paint and bounding box once. onClick first rejects
 * points outside the box. It then fills the path into a new bitmap the size of the box and reports
 * a hit, calling the listener, when the pixel under the point is not transparent.
 */
package lt.cyvania.ozas.views.map.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

public class PolygonObject extends MapObject {
    private final Path mPath;
    private final Paint mPaint;
    private final RectF mRectangle;

    /**
     * dots holds x, y pairs in scene units; an odd length throws IllegalArgumentException from
     * toPath.
     */
    public PolygonObject(float[] dots, float z, String color, OnClickListener onClickListener) {
        super(z, onClickListener);
        mPath = toPath(dots);
        mPaint = toPaint(color);
        mRectangle = findBoundaries(dots);
    }

    @Override
    void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    boolean onClick(float x, float y) {
        if (mOnClickListener == null) return false;
        boolean contain = false;
        // Ignore touches outside of rectangle
        if (!(x < mRectangle.left || mRectangle.right < x
                || y < mRectangle.top || mRectangle.bottom < y)) {
            // Map path onto bitmap
            int width = (int) Math.ceil(mRectangle.width());
            int height = (int) Math.ceil(mRectangle.height());
            // The negative box origin shifts the path so the box's top-left corner lands on pixel
            // (0, 0); a new bitmap is built for each click inside the box.
            Bitmap bitmap = toBitmap(mPath, width, height, -mRectangle.left, -mRectangle.top);
            // Find the pixel under touch position
            int bitmapX = (int) (x - mRectangle.left);
            // Truncation picks the pixel on both axes: a box left of 10 and x 25.7 give column 15,
            // and y maps to a row the same way.
            int bitmapY = (int) (y - mRectangle.top);
            // getPixel throws IllegalArgumentException for a point outside the bitmap, as on the
            // box's right or bottom edge when its size is a whole number; that case counts as a
            // miss.
            try {
                int pixel = bitmap.getPixel(bitmapX, bitmapY);
                // The unsigned shift leaves only the alpha byte, 0 to 255; any non-zero alpha
                // means the fill painted that pixel.
                int alpha = pixel >>> 24;
                Log.v("PolygonObject", "Pixel alpha=" + alpha + ".");
                contain = alpha > 0;
                if (contain) mOnClickListener.onClick();
            } catch (IllegalArgumentException e) {
                // Ignored
            }
        }
        return contain;
    }

    /**
     * The first pair starts the path and each later pair adds a line; an empty array gives an
     * empty path, and the != loop bound relies on the even-length check.
     */
    private static Path toPath(float[] dots) {
        if (dots.length % 2 != 0) throw new IllegalArgumentException("Number of points is odd");
        Path path = new Path();
        if (dots.length != 0) {
            path.moveTo(dots[0], dots[1]);
            for (int i = 2; i != dots.length; i += 2) path.lineTo(dots[i], dots[i + 1]);
        }
        return path;
    }

    private static Bitmap toBitmap(Path path, int width, int height, float left, float top) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        // Without anti-aliasing, edge pixels are either painted or left transparent, so the alpha
        // test has a sharp boundary.
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(left, top);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Tracks the minimum and maximum on each axis; else-if is enough because left never exceeds
     * right, so one value cannot be both a new minimum and a new maximum.
     */
    private static RectF findBoundaries(float[] dots) {
        if (dots.length % 2 != 0) throw new IllegalArgumentException("Number of points is odd");
        RectF rectangle = new RectF();
        if (dots.length != 0) {
            rectangle.left = rectangle.right = dots[0];
            rectangle.top = rectangle.bottom = dots[1];
            for (int i = 2; i != dots.length; i += 2) {
                // Update X coordinates
                if (dots[i] < rectangle.left) rectangle.left = dots[i];
                else if (dots[i] > rectangle.right) rectangle.right = dots[i];
                // Update Y coordinates
                if (dots[i + 1] < rectangle.top) rectangle.top = dots[i + 1];
                else if (dots[i + 1] > rectangle.bottom) rectangle.bottom = dots[i + 1];
            }
        }
        return rectangle;
    }
}
