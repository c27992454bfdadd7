/*
 * A fixed-size square map marker, decoded from the end-point drawable and placed at the given x, y
 * and depth.
 */
package lt.cyvania.ozas.helpers.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import lt.cyvania.ozas.R;
import lt.cyvania.ozas.views.map.canvas.ImageObject;

public class EndPointObject extends ImageObject
{
    private static final float SIZE = 14f;


    public EndPointObject(Context context, float x, float y, float z)
    {
        super(
            x, y, z,
            loadBitmap(context),
            SIZE, SIZE,
            null
        );
    }


    /**
     * Decodes the resource anew on every construction, so no bitmap is shared between markers.
     */
    private static Bitmap loadBitmap(Context context)
    {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_end_point);
    }
}
