/*
 * Reads the corner points of one unused shop area from unused_shop_area_corners, ordered by
 * _order, and fills the inherited order and coordinates through Corner's setters.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UnusedShopAreaCorner extends Corner {

    private static final String TABLE = "unused_shop_area_corners";

    private static final String[] COLUMNS = new String[] {
            "_unused_shop_area_id",
            "_order",
            "_coordinate_x",
            "__coordinate_y"
    };

    /**
     * Returns a resizable ArrayList sorted by _order, e.g. orders 1, 0 come back as 0, 1. An area
     * without corners yields an empty list, which UnusedShopArea stores as loaded.
     */
    public static List<UnusedShopAreaCorner> load(SQLiteDatabase db, long unusedShopAreaId) {
        final String selection = "_unused_shop_area_id=?";
        final String[] selectionArgs = new String[]{ Long.toString(unusedShopAreaId) };
        final String orderBy = "_order";
        Cursor c = db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, orderBy);
        try {
            return toList(c);
        }
        finally {
            c.close();
        }
    }

    private static List<UnusedShopAreaCorner> toList(Cursor c) {
        List<UnusedShopAreaCorner> list = new ArrayList<>();
        for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
            list.add(new UnusedShopAreaCorner(c));
        }
        return list;
    }

    private long mUnusedShopAreaId;

    private UnusedShopAreaCorner(Cursor c) {
        mUnusedShopAreaId = c.getLong(c.getColumnIndexOrThrow("_unused_shop_area_id"));
        setOrder(c.getInt(c.getColumnIndexOrThrow("_order")));
        setX(c.getFloat(c.getColumnIndexOrThrow("_coordinate_x")));
        setY(c.getFloat(c.getColumnIndexOrThrow("__coordinate_y")));
    }

    public long getUnusedShopAreaId() {
        return mUnusedShopAreaId;
    }
}
