/*
 * Loads the shop ids tied to one promotion from promotion_shop_ids and returns one PromotionShopId
 * per matching row, which Promotion.loadShopIds caches.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PromotionShopId extends ShopId {
    private static final String   TABLE       = "promotion_shop_ids";                  // NON-NLS
    private static final String[] COLUMNS     = new String[] { "_promotion_id",
                                                      "_shop_id" };
    private long                  mPromotionId;

    /**
     * mShopId is inherited from ShopId. This reads the row the cursor currently points at, which
     * toList advances.
     */
    private PromotionShopId(Cursor cursor) {
        mPromotionId = cursor.getLong(cursor.getColumnIndexOrThrow("_promotion_id")); // NON-NLS
        mShopId = cursor.getLong(cursor.getColumnIndexOrThrow("_shop_id")); // NON-NLS
    }

    public static List<PromotionShopId> load(SQLiteDatabase database, long promoId) {
        final String WHERE = "_promotion_id=?";
        final String[] WHERE_ARGS = new String[] { Long.toString(promoId) };
        final Cursor cursor = database.query(TABLE, COLUMNS, WHERE, WHERE_ARGS, null, null,
                                             null);

        try {
            // toList reads every row before finally closes the cursor, so the returned objects
            // don't depend on it.
            return toList(cursor);
        } finally {
            cursor.close();
        }
    }

    private static List<PromotionShopId> toList(Cursor cursor) {
        final List<PromotionShopId> list = new ArrayList<PromotionShopId>();

        // moveToFirst is false when there are no rows, so the result is then an empty list, never
        // null.
        for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext())
            list.add(new PromotionShopId(cursor));

        return list;
    }

    public long getPromotionId() {
        return mPromotionId;
    }
}
