/*
 * Reads one id from xplanet_shops_ids, or returns the caller's default if that table is empty. The
 * Context overload wraps the query with a reference on the shared readable database.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.DatabaseHelper;

public abstract class Ozas {
    private static final String   TABLE   = "xplanet_shops_ids"; // NON-NLS
    private static final String[] COLUMNS = new String[] { "_id" }; // NON-NLS

    public static long load(Context context, long defaultValue) {
        final SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();

        database.acquireReference();
        try {
            return load(database, defaultValue);
        } finally {
            database.releaseReference();
        }
    }

    public static long load(SQLiteDatabase database, long defaultValue) {
        // There is no where clause or ordering, so when there are several rows the first one the
        // cursor returns decides the result.
        final Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null);

        try {
            if (cursor.moveToFirst()) return cursor.getLong(cursor.getColumnIndexOrThrow("_id")); // NON-NLS
        } finally {
            cursor.close();
        }

        return defaultValue;
    }
}
