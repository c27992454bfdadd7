/*
 * Maps rows of the shops table to Shop objects and reads them back by category, by favourite flag,
 * by id, or all at once. Each query has a Context overload that gets a readable database from
 * DatabaseHelper, holds a reference on it for the call, and forwards to the SQLiteDatabase
 * overload. That overload runs the query and closes its cursor in a finally block. Row data is
 * copied into fields by the private cursor constructor, so a Shop stays usable after its cursor is
 * closed. Images, corners and contacts are not read with the row: callers must run the matching
 * load or set method before the getter, which throws otherwise.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

public class Shop {

    private static final String TABLE = "shops";

    /**
     * Projection passed to every query here. The cursor constructor looks each column up by name,
     * so any column it reads must be listed here or getColumnIndexOrThrow throws.
     */
    private static final String[] COLUMNS = new String[] {
            "_id",
            "_parent_id",
            "_name",
            "_description",
            "_logo_url",
            "_node_id",
            "_supercard_discount",
            "_floor_id",
            "_position_coordinate_x",
            "_position_coordinate_y",
            "_category_id",
            "_working_hours",
            "_keywords",
            "_like_url",
            "_share_url",
            "_is_favourite"
    };

    /**
     * Returns the shops whose _category_id equals categoryId.
     */
    public static List<Shop> loadAll(Context context, long categoryId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // acquireReference stops the database object from being fully closed by another close call
        // until the matching releaseReference in the finally block runs, which also happens when
        // the query throws.
        db.acquireReference();
        try {
            return loadAll(db, categoryId);
        }
        finally {
            db.releaseReference();
        }
    }

    public static List<Shop> loadAll(SQLiteDatabase db, long categoryId) {
        final String selection = "_category_id=?";
        // The id is bound as text through the placeholder rather than pasted into the SQL, e.g.
        // category 7 becomes "7".
        final String[] selectionArgs = new String[] { Long.toString(categoryId) };
        Cursor c = db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null);
        try {
            return toList(c);
        }
        finally {
            // Closing in finally frees the cursor whether toList returns or throws; the Shops
            // already hold copies of their rows, so they do not need the cursor.
            c.close();
        }
    }

    public static List<Shop> loadAll(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        db.acquireReference();
        try {
            return loadAll(db);
        }
        finally {
            db.releaseReference();
        }
    }

    public static List<Shop> loadAll(SQLiteDatabase db) {
        // No selection is given, so every row is returned, parents and children alike, in whatever
        // order the query yields.
        Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, null);
        try {
            return toList(c);
        }
        finally {
            c.close();
        }
    }

    public static List<Shop> loadAllFavourite(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        db.acquireReference();
        try {
            return loadAllFavourite(db);
        }
        finally {
            db.releaseReference();
        }
    }

    public static List<Shop> loadAllFavourite(SQLiteDatabase db) {
        // Matches rows whose flag differs from 0, the same test the cursor constructor applies
        // when setting mFavourite.
        final String selection = "_is_favourite!=?";
        final String[] selectionArgs = new String[] { "0" };
        Cursor c = db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null);
        try {
            return toList(c);
        }
        finally {
            c.close();
        }
    }

    /**
     * Keeps, in input order, the shops whose parent id equals parentId. It touches no database and
     * returns a new list, which is empty when nothing matches.
     */
    public static List<Shop> filterWithParentId(Iterable<Shop> shops, long parentId) {
        List<Shop> filtered = new ArrayList<>();
        for (Shop shop : shops) {
            if (shop.getParentId() == parentId) {
                filtered.add(shop);
            }
        }
        return filtered;
    }

    private static List<Shop> toList(Cursor c) {
        List<Shop> list = new ArrayList<>();
        // moveToFirst returns false on an empty cursor, so no rows yields an empty list, never
        // null; each pass builds one Shop from the current row.
        for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
            list.add(new Shop(c));
        }
        return list;
    }

    public static Shop resolveTopParent(Context context, Shop shop) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        db.acquireReference();
        try {
            return resolveTopParent(db, shop);
        }
        finally {
            db.releaseReference();
        }
    }

    /**
     * Follows parent links upward with one load per level until a shop's parent id is 0 or
     * negative, then returns that shop. Example: shop 12 with parent 5, and shop 5 with parent 0,
     * gives shop 5 after one load; a shop whose own parent id is 0 is returned as is, with no
     * query.
     */
    public static Shop resolveTopParent(SQLiteDatabase db, Shop shop) {
        // A null start is rejected up front instead of failing on getParentId inside the loop.
        if (shop == null) {
            throw new IllegalArgumentException("Shop is null");
        }
        for (;;) {
            final long parentId = shop.getParentId();
            if (parentId <= 0) {
                break;
            }
            shop = load(db, parentId);
        }
        return shop;
    }

    public static Shop load(Context context, long id) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        db.acquireReference();
        try {
            return load(db, id);
        }
        finally {
            db.releaseReference();
        }
    }

    /**
     * Looks up one shop by primary key; limit 1 stops after the first match, and null is returned
     * when no row has that id.
     */
    public static Shop load(SQLiteDatabase db, long id) {
        final String selection = "_id=?";
        final String[] selectionArgs = new String[] { Long.toString(id) };
        final String limit = "1";
        Cursor c = db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null, limit);
        try {
            if (c.moveToFirst()) {
                return new Shop(c);
            }
            return null;
        }
        finally {
            c.close();
        }
    }

    private long mId;
    private long mParentId;
    private String mTitle;
    private String mDescription;
    private String mLogoUrl;
    private long mFloorId;
    private long mNodeId;
    private float mX;
    private float mY;
    private long mCategoryId;
    private String mWorkingHours;
    private String mKeywords;
    private String mLikeUrl;
    private String mShareUrl;
    private boolean mFavourite;
    /**
     * Null both when the column is NULL and when it holds an empty string; see the cursor
     * constructor.
     */
    private String mSupercardDiscount;

    /**
     * Null means not loaded; the getters throw until a load or set method assigns a list.
     */
    private List<ShopImage> mImages = null;
    private List<ShopCorner> mCorners = null;
    private List<ShopContact> mContacts = null;

    /**
     * Reads only the current row and does not move the cursor; columns are found by name, so their
     * order in COLUMNS does not matter.
     */
    private Shop(Cursor c) {
        mId = c.getLong(c.getColumnIndexOrThrow("_id"));
        mParentId = c.getLong(c.getColumnIndexOrThrow("_parent_id"));
        mTitle = c.getString(c.getColumnIndexOrThrow("_name"));
        mDescription = c.getString(c.getColumnIndexOrThrow("_description"));
        mLogoUrl = c.getString(c.getColumnIndexOrThrow("_logo_url"));
        mFloorId = c.getLong(c.getColumnIndexOrThrow("_floor_id"));
        mNodeId = c.getLong(c.getColumnIndexOrThrow("_node_id"));
        mX = c.getFloat(c.getColumnIndexOrThrow("_position_coordinate_x"));
        mY = c.getFloat(c.getColumnIndexOrThrow("_position_coordinate_y"));
        mCategoryId = c.getLong(c.getColumnIndexOrThrow("_category_id"));
        mWorkingHours = c.getString(c.getColumnIndexOrThrow("_working_hours"));
        mKeywords = c.getString(c.getColumnIndexOrThrow("_keywords"));
        mLikeUrl = c.getString(c.getColumnIndexOrThrow("_like_url"));
        mShareUrl = c.getString(c.getColumnIndexOrThrow("_share_url"));
        // Any non-zero integer counts as favourite, e.g. 1 or 2 give true and 0 gives false.
        mFavourite = c.getInt(c.getColumnIndexOrThrow("_is_favourite")) != 0;
        mSupercardDiscount = c.getString(c.getColumnIndexOrThrow("_supercard_discount"));
        // An empty discount is turned into null, so callers only need a null check: a stored ""
        // makes getSupercardDiscount return null.
        if (mSupercardDiscount != null && mSupercardDiscount.isEmpty()) {
            mSupercardDiscount = null;
        }
    }

    /**
     * Copies every field. Loaded child lists go into new ArrayLists, so adding to or removing from
     * the copy leaves the original alone, but the image, corner and contact objects are shared.
     * The copy's lists are also resizable even when the source's came from Arrays.asList.
     */
    public Shop(Shop old) {
        mId = old.mId;
        mParentId = old.mParentId;
        mTitle = old.mTitle;
        mDescription = old.mDescription;
        mLogoUrl = old.mLogoUrl;
        mFloorId = old.mFloorId;
        mNodeId = old.mNodeId;
        mX = old.mX;
        mY = old.mY;
        mCategoryId = old.mCategoryId;
        mWorkingHours = old.mWorkingHours;
        mKeywords = old.mKeywords;
        mLikeUrl = old.mLikeUrl;
        mShareUrl = old.mShareUrl;
        mFavourite = old.mFavourite;
        mSupercardDiscount = old.mSupercardDiscount;
        if (old.mContacts != null) {
            mContacts = new ArrayList<>(old.mContacts);
        }
        if (old.mCorners != null) {
            mCorners = new ArrayList<>(old.mCorners);
        }
        if (old.mImages != null) {
            mImages = new ArrayList<>(old.mImages);
        }
    }

    public long getId() {
        return mId;
    }

    public long getParentId() {
        return mParentId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        mLogoUrl = logoUrl;
    }

    public long getFloorId() {
        return mFloorId;
    }

    public void setFloorId(long floorId) {
        mFloorId = floorId;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long catId) {
        mCategoryId = catId;
    }

    public String getWorkingHours() {
        return mWorkingHours;
    }

    public void setWorkingHours(String workingHours) {
        mWorkingHours = workingHours;
    }

    public String getKeywords() {
        return mKeywords;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        mShareUrl = shareUrl;
    }

    public String getLikeUrl() {
        return mLikeUrl;
    }

    public void setLikeUrl(String likeUrl) {
        mLikeUrl = likeUrl;
    }

    public boolean isFavourite() {
        return mFavourite;
    }

    public void setFavourite(boolean favourite) {
        mFavourite = favourite;
    }

    public String getSupercardDiscount() {
        return mSupercardDiscount;
    }

    /**
     * Replaces any earlier images with the rows for this shop's mId. Arrays.asList wraps the array
     * in a fixed-size list, so add or remove on it throws UnsupportedOperationException.
     */
    public void loadImages(SQLiteDatabase db) {
        mImages = Arrays.asList(ShopImage.load(db, mId));
    }

    /**
     * Throws until loadImages or setImages has run; setImages(null) puts it back into that state.
     */
    public List<ShopImage> getImages() {
        if (mImages == null) {
            throw new IllegalStateException("Shops images not loaded");
        }
        return mImages;
    }

    public void setImages(List<ShopImage> images) {
        mImages = images;
    }

    /**
     * Corners arrive sorted by _order from ShopCorner.load; like images, the list is fixed-size.
     */
    public void loadCorners(SQLiteDatabase db) {
        mCorners = Arrays.asList(ShopCorner.load(db, mId));
    }

    public List<ShopCorner> getCorners() {
        if (mCorners == null) {
            throw new IllegalStateException("Shops corners not loaded");
        }
        return mCorners;
    }

    public void setCorners(List<ShopCorner> corners) {
        mCorners = corners;
    }

    /**
     * Contacts keep the order the query returns, since ShopContact.load requests no sorting.
     */
    public void loadContacts(SQLiteDatabase db) {
        mContacts = Arrays.asList(ShopContact.load(db, mId));
    }

    public List<ShopContact> getContacts() {
        if (mContacts == null) {
            throw new IllegalStateException("Shops contacts not loaded");
        }
        return mContacts;
    }

    public void setContacts(List<ShopContact> contacts) {
        mContacts = contacts;
    }

    public long getNodeId() {
        return mNodeId;
    }

    public void setNodeId(long nodeId) {
        mNodeId = nodeId;
    }

    /**
     * Returns null for a SQL NULL instead of calling getString; the column must exist or
     * getColumnIndexOrThrow throws.
     */
    private static String getNullableString(Cursor c, String column) {
        final int idx = c.getColumnIndexOrThrow(column);
        return c.isNull(idx) ? null : c.getString(idx);
    }
}
