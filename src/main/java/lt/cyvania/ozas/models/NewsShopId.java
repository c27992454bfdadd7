/*
 * Loads the shop ids linked to one news item from news_shop_ids and returns one NewsShopId per
 * matching row. News.loadShopIds calls load with its own id and caches the result.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class NewsShopId extends ShopId {
    private static final String   TABLE       = "news_shop_ids";                  // NON-NLS
    private static final String[] COLUMNS     = new String[] { "_news_id",
                                                      "_shop_id" };
    private long                  mNewsId;

    /**
     * mShopId is inherited from ShopId. Both values come from the cursor's current row, which the
     * caller positions.
     */
    private NewsShopId(Cursor cursor) {
        mNewsId = cursor.getLong(cursor.getColumnIndexOrThrow("_news_id")); // NON-NLS
        mShopId = cursor.getLong(cursor.getColumnIndexOrThrow("_shop_id")); // NON-NLS
    }

    public static List<NewsShopId> load(SQLiteDatabase database, long newsId) {
        final String WHERE = "_news_id=?";
        // The id goes in as a bound argument. With no matches the list is empty, not null.
        final String[] WHERE_ARGS = new String[] { Long.toString(newsId) };
        final Cursor cursor = database.query(TABLE, COLUMNS, WHERE, WHERE_ARGS, null, null,
                                             null);

        try {
            return toList(cursor);
        } finally {
            cursor.close();
        }
    }

    private static List<NewsShopId> toList(Cursor cursor) {
        final List<NewsShopId> list = new ArrayList<NewsShopId>();

        for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext())
            list.add(new NewsShopId(cursor));

        return list;
    }

    public long getNewsId() {
        return mNewsId;
    }
}
