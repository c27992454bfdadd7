/*
 * Loads the image URLs attached to one promotion from promotion_images. Promotion.loadImages calls
 * load with its id and caches the list.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PromotionImage extends Image {
    private static final String   TABLE       = "promotion_images";                  // NON-NLS
    private static final String[] COLUMNS     = new String[] { "_promotion_id",
                                                      "_image_url" };
    private long                  mPromotionId;

    /**
     * mUrl is inherited from Image; the promotion id and the URL come from the cursor's current
     * row.
     */
    private PromotionImage(Cursor cursor) {
        super();

        mPromotionId = cursor.getLong(cursor.getColumnIndexOrThrow("_promotion_id")); // NON-NLS
        mUrl = cursor.getString(cursor.getColumnIndexOrThrow("_image_url")); // NON-NLS
    }

    public static List<PromotionImage> load(SQLiteDatabase database, long promoId) {
        final String WHERE = "_promotion_id=?";
        final String[] WHERE_ARGS = new String[] { Long.toString(promoId) };
        // The promotion id is bound as an argument, and each matching row becomes one element.
        final Cursor cursor = database.query(TABLE, COLUMNS, WHERE, WHERE_ARGS, null, null,
                                             null);

        try {
            final List<PromotionImage> list = new ArrayList<PromotionImage>();

            // An empty result gives an empty list, and finally closes the cursor only after every
            // row has been copied.
            for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext())
                list.add(new PromotionImage(cursor));

            return list;
        } finally {
            cursor.close();
        }
    }

    public long getPromotionId() {
        return mPromotionId;
    }
}
