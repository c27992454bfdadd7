/*
 * Maps rows of the news table to News objects, loading either every row or one row by id. Images
 * and shop ids live in separate tables and are attached to each item on demand: loadImages or
 * loadShopIds must run once before the matching getter, and a second load throws. The copy
 * constructor keeps whichever of those lists were already loaded.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class News {
    private static final String          TABLE   = "news";                     // NON-NLS
    private static final String[]        COLUMNS = new String[] { "_id",
                                                         "_name", "_text",
                                                         "_share_url",
                                                         "_like_url", "_datetime",
                                                         "_section_id" };
    private long                         mId;
    private String                       mTitle;
    private String                       mText;
    private String                       mLikeUrl;
    private String                       mShareUrl;
    private String                       mDatetime;
    private long                         mSectionId;
    /**
     * null means "not loaded yet", while an empty list means loaded with no matching rows.
     */
    private List<NewsImage>              mImages = null;
    private List<NewsShopId> mShopIds = null;

    /**
     * Reads the cursor's current row, which the caller positions. Columns are found by name, so a
     * projection missing one of them makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private News(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id")); // NON-NLS
        mTitle = cursor.getString(cursor.getColumnIndexOrThrow("_name")); // NON-NLS
        mText = cursor.getString(cursor.getColumnIndexOrThrow("_text")); // NON-NLS
        mLikeUrl = cursor.getString(cursor.getColumnIndexOrThrow("_like_url")); // NON-NLS
        mShareUrl = cursor.getString(cursor.getColumnIndexOrThrow("_share_url")); // NON-NLS
        mDatetime = cursor.getString(cursor.getColumnIndexOrThrow("_datetime")); // NON-NLS
        mSectionId = cursor.getLong(cursor.getColumnIndexOrThrow("_section_id")); // NON-NLS
    }

    public News(News other) {
        super();

        if (other == null) throw new IllegalArgumentException("Other is null"); // NON-NLS

        mId = other.mId;
        mTitle = other.mTitle;
        mText = other.mText;
        mLikeUrl = other.mLikeUrl;
        mShareUrl = other.mShareUrl;
        mDatetime = other.mDatetime;
        mSectionId = other.mSectionId;

        // The lists are copied into new ArrayLists, so adding to or removing from the copy leaves
        // the source list unchanged, though the NewsImage and NewsShopId elements are shared.
        if (other.mImages != null) mImages = new ArrayList<NewsImage>(other.mImages);
        if (other.mShopIds != null) mShopIds = new ArrayList<NewsShopId>(other.mShopIds);
    }

    public static List<News> loadAll(SQLiteDatabase database) {
        final Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null);

        try {
            // toList reads every row before finally closes the cursor, and the returned objects
            // hold only copied values.
            return toList(cursor);
        } finally {
            cursor.close();
        }
    }

    private static List<News> toList(Cursor cursor) {
        final List<News> list = new ArrayList<News>();

        // moveToFirst returns false on an empty cursor, which gives an empty list rather than
        // null.
        for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext())
            list.add(new News(cursor));

        return list;
    }

    public static News loadById(SQLiteDatabase database, long id) {
        final String WHERE = "_id=?";
        final String[] WHERE_ARGS = new String[] { Long.toString(id) };
        final String LIMIT = "1";
        // The id is bound as a string argument rather than pasted into the SQL text, and LIMIT 1
        // stops after the first match.
        final Cursor cursor = database.query(TABLE, COLUMNS, WHERE, WHERE_ARGS, null, null,
                                             null, LIMIT);

        try {
            // Returns null when no row has this id.
            if (!cursor.moveToFirst()) return null;
            return new News(cursor);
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

    public String getLikeUrl() {
        return mLikeUrl;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public String getDatetime() {
        return mDatetime;
    }

    public long getSectionId() {
        return mSectionId;
    }

    public void loadImages(SQLiteDatabase database) {
        // Loading twice is refused, so a list already handed out by getImages is never replaced
        // under a caller.
        if (mImages != null)
            throw new IllegalStateException("Images are already loaded"); // NON-NLS

        mImages = NewsImage.loadByNewsId(database, mId);
    }

    public List<NewsImage> getImages() {
        if (mImages == null) throw new IllegalStateException("Images are not loaded"); // NON-NLS

        return mImages;
    }

    public void loadShopIds(SQLiteDatabase database) {
        if (mShopIds != null)
            throw new IllegalStateException("Shop IDs are already loaded"); // NON-NLS

        // An empty result still counts as loaded, because it is an empty list, so a later
        // loadShopIds call throws.
        mShopIds = NewsShopId.load(database, mId);
    }

    public List<NewsShopId> getShopIds() {
        if (mShopIds == null) throw new IllegalStateException("Shop IDs are not loaded"); // NON-NLS

        return mShopIds;
    }
}
