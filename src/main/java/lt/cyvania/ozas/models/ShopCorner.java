/*
 * Reads the ordered corner points of a shop from shop_corners and fills the order and x and y
 * values inherited from Corner through its setters.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class ShopCorner extends Corner {

    private static final String TABLE = "shop_corners";

    private static final String[] COLUMNS = new String[] {
            "_shop_id",
            "_order",
            "_coordinate_x",
            "__coordinate_y"
    };

    public static ShopCorner[] load(SQLiteDatabase db, long shopId) {
        final String selection = "_shop_id=?";
        final String[] selectionArgs = new String[] { Long.toString(shopId) };
        // Sorting by _order in SQL returns the array in corner order, e.g. stored orders 2, 0, 1
        // come back as 0, 1, 2. Shop.loadCorners keeps that order.
        final String orderBy = "_order";
        Cursor c = db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, orderBy);
        try {
            List<ShopCorner> list = new LinkedList<>();
            for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
                list.add(new ShopCorner(c));
            }
            return list.toArray(new ShopCorner[list.size()]);
        }
        finally {
            c.close();
        }
    }

    private long mShopId;

    private ShopCorner(Cursor c) {
        mShopId = c.getLong(c.getColumnIndexOrThrow("_shop_id"));
        setOrder(c.getInt(c.getColumnIndexOrThrow("_order")));
        setX(c.getFloat(c.getColumnIndexOrThrow("_coordinate_x")));
        setY(c.getFloat(c.getColumnIndexOrThrow("__coordinate_y")));
    }

    public long getShopId() {
        return mShopId;
    }
}
