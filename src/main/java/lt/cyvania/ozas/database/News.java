/*
 * Loads all image URLs stored for one news item, returning an empty array when there are none.
 */
package lt.cyvania.ozas.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public abstract class News {
    public static String[] loadImageUrls(long newsId, SQLiteDatabase database) {
        List<String> result = new LinkedList<>();

        String table = "news_images";
        String[] columns = { "_image_url" };
        String selection = "_news_id=?";
        String[] selectionArgs = { Long.toString(newsId) };
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        try {
            for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
                // Column 0 is _image_url, the only column requested.
                result.add(cursor.getString(0));
            }

            return result.toArray(new String[result.size()]);

        } finally {
            cursor.close();
        }
    }
}
