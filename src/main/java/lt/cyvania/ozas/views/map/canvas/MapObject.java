package lt.cyvania.ozas.views.map.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Base of drawable map items. The natural order is by z, ascending.
 */
public abstract class MapObject implements Comparable<MapObject> {
    private static final String TAG = MapObject.class.getSimpleName();

    /** Objects z depth - larger number means the object will be drawn on top of "lower" objects */
    protected final float mZ;

    /**  On click listener (can be null) */
    protected final OnClickListener mOnClickListener;

    protected MapObject(float z, OnClickListener onClickListener) {
        mZ = z;
        mOnClickListener = onClickListener;
    }

    /**
     * Lets objects be sorted by z.
     */
    @Override
    public int compareTo(MapObject another) {
        // Float.compare gives a consistent total order for sorting.
        return Float.compare(mZ, another.mZ);
    }

    /** Converts a colour string to a fill paint */
    protected static Paint toPaint(String color) {
        // Fill style draws no outline, so the -1 stroke width does not shape the result.
        return toPaint(color, -1, Paint.Style.FILL);
    }

    protected static Paint toPaint(String color, float strokeWidth, Paint.Style style) {
        // Color.parseColor throws IllegalArgumentException on an unknown colour string, so a bad
        // colour fails when the object is constructed.
        return toPaint(Color.parseColor(color), strokeWidth, style);
    }

    protected static Paint toPaint(int color, float strokeWidth, Paint.Style style) {
        // Each call creates a new Paint, so objects never share paint state.
        Paint paint = new Paint();
        paint.setStyle(style);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    /**  Draws the object */
    abstract void draw(Canvas canvas);

    /**
     * Lets objects respond to clicks. If the click falls onto the object, the object must react to
     * it.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return True if the click has been processed; false otherwise (the click will be propagated
     * to the "lower" objects)
     */
    abstract boolean onClick(float x, float y);
}
