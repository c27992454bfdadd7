/*
 * A stroke-only path shape for the map canvas, drawn with a fixed color and line width at the
 * given depth; its base class shares its simple name.
 */
package lt.cyvania.ozas.helpers.map;

import android.graphics.Paint;
import android.graphics.Path;

public class PathObject extends lt.cyvania.ozas.views.map.canvas.PathObject
{
    private static final String COLOR  = "#ff0000";
    private static final float  WIDTH  = 1f;


    public PathObject(Path path, float z)
    {
        super(path, z, COLOR, WIDTH, Paint.Style.STROKE);
    }
}
