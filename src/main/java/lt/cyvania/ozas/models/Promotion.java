/*
 * Maps rows of the promotions table to Promotion objects, with queries for every row, for only the
 * rows flagged as needing a super card, and for one row by id. Images and shop ids come from their
 * own tables and are attached lazily: each load method runs once per object, before its getter,
 * and a repeat load throws IllegalStateException. The copy constructor carries over whatever lists
 * were already loaded.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Promotion {
    private static final String          TABLE   = "promotions";              // NON-NLS
    private static final String[]        COLUMNS = new String[] { "_id",
                                                         "_name", "_text",
                                                         "_start_date",
                                                         "_end_date",
                                                         "_like_url", "_share_url",
                                                         "_requires_super_card" };

    private long                         mId;
    private String                       mTitle;
    private String                       mText;
    private String                       mStartDate;
    private String                       mEndDate;
    private String                       mLikeUrl;
    private String                       mShareUrl;
    private boolean                      mSuperCardRequired;
    /**
     * null marks a list that is not yet loaded, as distinct from one that is loaded but empty.
     */
    private List<PromotionImage>         mImages         = null;
    private List<PromotionShopId> mShopIds        = null;

    /**
     * Built from the current cursor row; a missing column makes getColumnIndexOrThrow throw.
     */
    private Promotion(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id")); // NON-NLS
        mTitle = cursor.getString(cursor.getColumnIndexOrThrow("_name")); // NON-NLS
        mText = cursor.getString(cursor.getColumnIndexOrThrow("_text")); // NON-NLS
        mStartDate = cursor.getString(cursor.getColumnIndexOrThrow("_start_date")); // NON-NLS
        mEndDate = cursor.getString(cursor.getColumnIndexOrThrow("_end_date")); // NON-NLS
        mLikeUrl = cursor.getString(cursor.getColumnIndexOrThrow("_like_url")); // NON-NLS
        mShareUrl = cursor.getString(cursor.getColumnIndexOrThrow("_share_url")); // NON-NLS
        // The flag column is read as an integer, and any nonzero value means true: 1 or 2 give
        // true, 0 gives false.
        mSuperCardRequired = cursor.getInt(cursor.getColumnIndexOrThrow("_requires_super_card")) != // NON-NLS
                             0; // NON-NLS
    }

    /**
     * A null argument is rejected up front with IllegalArgumentException.
     */
    public Promotion(Promotion promo) {
        super();

        if (promo == null)
            throw new IllegalArgumentException("Other promotion object is null"); // NON-NLS

        mId = promo.mId;
        mTitle = promo.mTitle;
        mText = promo.mText;
        mStartDate = promo.mStartDate;
        mEndDate = promo.mEndDate;
        mLikeUrl = promo.mLikeUrl;
        mShareUrl = promo.mShareUrl;
        mSuperCardRequired = promo.mSuperCardRequired;

        // Fresh ArrayLists mean list changes on one object don't show in the other, but the image
        // and shop id elements themselves are shared.
        if (promo.mImages != null) mImages = new ArrayList<PromotionImage>(promo.mImages);
        if (promo.mShopIds != null) mShopIds = new ArrayList<PromotionShopId>(promo.mShopIds);
    }

    public static List<Promotion> loadAll(SQLiteDatabase database) {
        final Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null);

        try {
            final List<Promotion> promos = new ArrayList<Promotion>();

            // An empty table gives an empty list, and finally closes the cursor once every row is
            // copied.
            for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext())
                promos.add(new Promotion(cursor));

            return promos;
        } finally {
            cursor.close();
        }
    }

    public static List<Promotion> loadAllSupercard(SQLiteDatabase database) {
        // Filtering happens in the query, which excludes rows whose flag equals the bound value
        // "0"; the remaining rows are built exactly as in loadAll.
        final String WHERE = "_requires_super_card!=?"; // NON-NLS
        final String[] WHERE_ARGS = new String[] { "0" };

        final Cursor cursor = database.query(TABLE, COLUMNS, WHERE, WHERE_ARGS, null, null,
                                             null);

        try {
            final List<Promotion> promos = new ArrayList<Promotion>();

            for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext())
                promos.add(new Promotion(cursor));

            return promos;
        } finally {
            cursor.close();
        }
    }

    public static Promotion load(SQLiteDatabase database, long id) {
        final String WHERE = "_id=?";
        final String[] WHERE_ARGS = new String[] { Long.toString(id) };
        final String LIMIT = "1";

        // LIMIT 1 stops after the first row with this id, and the id is passed as a bound
        // argument.
        final Cursor cursor = database.query(TABLE, COLUMNS, WHERE, WHERE_ARGS, null, null,
                                             null, LIMIT);

        try {
            // Returns null when no row matches, so callers must check before use.
            if (!cursor.moveToFirst()) return null;
            return new Promotion(cursor);
        } finally {
            cursor.close();
        }
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getLikeUrl() {
        return mLikeUrl;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public boolean isSuperCardRequired() {
        return mSuperCardRequired;
    }

    public void loadImages(SQLiteDatabase database) {
        // Refusing a second load keeps the list already returned by getImages from being swapped
        // out.
        if (mImages != null)
            throw new IllegalStateException("Promotion images are already loaded"); // NON-NLS

        mImages = PromotionImage.load(database, mId);
    }

    /**
     * Calling this before loadImages throws rather than returning null or an empty list.
     */
    public List<PromotionImage> getImages() {
        if (mImages == null)
            throw new IllegalStateException("Promotion images are not loaded"); // NON-NLS

        return mImages;
    }

    public void loadShopIds(SQLiteDatabase database) {
        if (mShopIds != null) throw new IllegalStateException("Shop IDs are already loaded"); // NON-NLS

        // Uses this promotion's own id. Zero matching rows still count as loaded, as an empty
        // list.
        mShopIds = PromotionShopId.load(database, mId);
    }

    public List<PromotionShopId> getShopIds() {
        if (mShopIds == null) throw new IllegalStateException("Shop IDs are not loaded"); // NON-NLS

        return mShopIds;
    }
}
