/*
 * Tracks data update times in the data_updates table. It can read the most recent timestamp and
 * append a new one.
 */
package lt.cyvania.ozas.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.DatabaseHelper;

public abstract class DataUpdates {
    public static long getLastTimestamp(Context context) {
        // Opens the readable database from the shared helper and holds a reference to it while the
        // query runs.
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        database.acquireReference();
        try {
            return getLastTimestamp(database);
        } finally {
            database.releaseReference();
        }
    }

    public static long getLastTimestamp(SQLiteDatabase database) {
        // Query last timestamp
        String table = "data_updates";
        String[] columns = { "_timestamp" };
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        // The latest row is chosen by highest _id, not by timestamp. With rows (_id 1, 100) and
        // (_id 2, 50), the result is 50.
        String orderBy = "_id DESC";
        String limit = "1";

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        try {
            if (!cursor.moveToFirst()) {
                // An empty table yields 0.
                return 0;
            }

            return cursor.getLong(0);

        } finally {
            cursor.close();
        }
    }

    public static void addTimestamp(SQLiteDatabase database, long timestamp) {
        String table = "data_updates";
        ContentValues values = new ContentValues();
        values.put("_timestamp", timestamp);

        database.insert(table, null, values);
    }
}
