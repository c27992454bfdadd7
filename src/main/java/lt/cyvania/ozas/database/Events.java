/*
 * Reads event-related rows. It fetches the image URLs for one event and counts the events whose
 * parent is a given event.
 */
package lt.cyvania.ozas.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public abstract class Events {
    public static String[] getImageUrls(long eventId, SQLiteDatabase database) {
        String table = "event_images";
        String[] columns = { "_image_url" };
        String selection = "_event_id=?";
        String[] selectionArgs = { Long.toString(eventId) };

        // There is no ORDER BY, so the URLs come back in whatever order SQLite returns the rows.
        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);

        try {
            List<String> result = new LinkedList<>();
            for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
                result.add(cursor.getString(
                        cursor.getColumnIndexOrThrow("_image_url")));
            }

            return result.toArray(new String[result.size()]);

        } finally {
            cursor.close();
        }
    }

    public static String getFirstImageUrl(long eventId, SQLiteDatabase database) {
        String[] urls = getImageUrls(eventId, database);
        // Returns null when the event has no images. Otherwise it returns the first URL in the
        // unordered result of getImageUrls.
        return (urls.length == 0) ? null : urls[0];
    }

    public static int loadChildrenCount(long eventId, SQLiteDatabase database) {
        String table = "event";
        String[] columns = { "_id" };
        String selection = "_parent_event_id=?";
        String[] selectionArgs = { Long.toString(eventId) };

        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);

        try {
            // Only the number of matching rows is used; the _id values themselves are never read.
            return cursor.getCount();

        } finally {
            cursor.close();
        }
    }

    public static boolean hasChildren(long eventId, SQLiteDatabase database) {
        return (loadChildrenCount(eventId, database) != 0);
    }
}
