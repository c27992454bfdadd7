/*
 * Looks up one id in restaurants_ids and falls back to the supplied default when the table is
 * empty. The Context overload opens the shared readable database and holds a reference on it
 * during the query.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.DatabaseHelper;

public abstract class RestaurantId {
    private static final String   TABLE   = "restaurants_ids"; // NON-NLS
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
        final Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null);

        try {
            // When several rows exist, the first one the cursor yields is used, since no order is
            // requested.
            if (cursor.moveToFirst()) return cursor.getLong(cursor.getColumnIndexOrThrow("_id")); // NON-NLS
        } finally {
            cursor.close();
        }

        return defaultValue;
    }
}
