/*
 * Reads a single id from xplanet_shops_ids through static methods only, falling back to a default
 * the caller supplies.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.DatabaseHelper;

public abstract class XplanetShopId {

    private static final String TABLE = "xplanet_shops_ids";

    private static final String[] COLUMNS = new String[] {
            "_id"
    };

    public static long load(Context context, long defaultValue) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        db.acquireReference();
        try {
            return load(db, defaultValue);
        }
        finally {
            db.releaseReference();
        }
    }

    public static long load(SQLiteDatabase db, long defaultValue) {
        Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, null);
        try {
            // Takes _id from the first row the unsorted query yields, or returns defaultValue when
            // the table is empty; e.g. load(db, -1) on an empty table gives -1.
            return c.moveToFirst() ? c.getLong(c.getColumnIndexOrThrow("_id")) : defaultValue;
        }
        finally {
            c.close();
        }
    }
}
