/*
 * A map marker for the moving position, drawn from its own drawable at twice the size of the start
 * and end markers; WalkingAnimator builds a fresh one on each tick.
 */
package lt.cyvania.ozas.helpers.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import lt.cyvania.ozas.R;
import lt.cyvania.ozas.views.map.canvas.ImageObject;

public class WalkerObject extends ImageObject
{
    private static final float SIZE = 28f;


    public WalkerObject(Context context, float x, float y, float z)
    {
        super(
            x, y, z,
            loadBitmap(context),
            SIZE, SIZE,
            null
        );
    }


    /**
     * Decodes the resource on every construction, and because the animator rebuilds this object
     * each tick, the decode runs once per tick.
     */
    private static Bitmap loadBitmap(Context context)
    {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_current_point);
    }
}
