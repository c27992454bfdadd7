/*
 * Loads image URLs for one news item from news_images and returns one NewsImage per matching row,
 * in the order the query returns them. News.loadImages calls loadByNewsId with its own id.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class NewsImage extends Image {
    private static final String   TABLE       = "news_images";                  // NON-NLS
    private static final String[] COLUMNS     = new String[] { "_news_id",
                                                      "_image_url" };
    private long                  mNewsId;

    /**
     * Fills mUrl, a field inherited from Image, together with the owning news id from the cursor's
     * current row.
     */
    private NewsImage(Cursor cursor) {
        super();

        mNewsId = cursor.getLong(cursor.getColumnIndexOrThrow("_news_id")); // NON-NLS
        mUrl = cursor.getString(cursor.getColumnIndexOrThrow("_image_url")); // NON-NLS
    }

    public static List<NewsImage> loadByNewsId(SQLiteDatabase database, long newsId) {
        final String WHERE = "_news_id=?";
        final String[] WHERE_ARGS = new String[] { Long.toString(newsId) };
        final Cursor cursor = database.query(TABLE, COLUMNS, WHERE, WHERE_ARGS, null, null,
                                             null);

        try {
            // The list is fully built before finally closes the cursor, and no matching rows give
            // an empty list.
            return toList(cursor);
        } finally {
            cursor.close();
        }
    }

    private static List<NewsImage> toList(Cursor cursor) {
        final List<NewsImage> list = new ArrayList<NewsImage>();

        for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext())
            list.add(new NewsImage(cursor));

        return list;
    }

    public long getNewsId() {
        return mNewsId;
    }
}
