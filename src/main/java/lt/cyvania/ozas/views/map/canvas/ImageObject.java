/*
 * A bitmap placed on the map by its centre and stretched to a given width and height, with clicks
 * hit-tested against that rectangle.
 */
package lt.cyvania.ozas.views.map.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ImageObject extends MapObject {
    private static final String TAG = ImageObject.class.getSimpleName();

    /**  Object to draw */
    private final Bitmap mBitmap;

    /**  x coordinate of the top-left corner */
    private final float mX;

    /**  y coordinate of the top-left corner */
    private final float mY;

    /**  Horizontal scale of the bitmap */
    private final float mScaleX;

    /**  Vertical scale of the bitmap */
    private final float mScaleY;

    public ImageObject(float x, float y, float z, Bitmap bitmap, float width, float height,
                       OnClickListener onClickListener) {
        super(z, onClickListener);

        mBitmap = bitmap;
        // The given x and y are the centre; for example x = 100 with width 40 gives a left edge of
        // 80.
        mX = x - width / 2;
        mY = y - height / 2;

        // The scale maps bitmap pixels to the requested size: a 20-pixel-wide bitmap drawn 40 wide
        // gets a scale of 2.0.
        mScaleX = width / bitmap.getWidth();
        mScaleY = height / bitmap.getHeight();
    }

    @Override
    void draw(Canvas canvas) {
        // Save and restore confine the translate and scale to this bitmap, leaving the canvas
        // unchanged for objects drawn after it.
        canvas.save();
        canvas.translate(mX, mY);
        canvas.scale(mScaleX, mScaleY);

        canvas.drawBitmap(mBitmap, 0, 0, null);

        canvas.restore();
    }

    @Override
    boolean onClick(float x, float y) {
        if (mOnClickListener == null) {
            return false;
        }

        // Rebuilds the drawn size from the scale, so it matches the constructor's width and
        // height; points on the edges count as hits.
        float width = mScaleX * mBitmap.getWidth();
        float height = mScaleY * mBitmap.getHeight();
        if (mX <= x && x <= (mX + width) && mY <= y && y <= (mY + height)) {
            mOnClickListener.onClick();
            return true;
        }

        return false;
    }
}
