/*
 * Reads event rows, by id or by parent event id, and lets the caller attach the event's periods,
 * images and shop ids from their own tables on request. Each loader comes in a Context form, which
 * holds a reference on the shared DatabaseHelper database, and a SQLiteDatabase form that does the
 * work. The attached lists stay null until loaded, and their getters throw before then. Image and
 * shop-id loads are once-only, while periods may be reloaded.
 */
package lt.cyvania.ozas.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

public class Event {
    private static final String TABLE = "event";
    private static final String[] COLUMNS = new String[]{
        "_id",
        "_name",
        "_text",
        "_like_url",
        "_share_url",
        "_parent_event_id"
    };

    /**
     * The -1 and null defaults are always overwritten by both constructors.
     */
    private long mId = -1;
    private String mTitle = null;
    private String mDescription = null;
    private String mLikeUrl;
    private String mShareUrl;
    private long mParentId = -1;
    private List<EventImage> mImages = null;
    private List<EventPeriod> mPeriods = null;
    private List<EventShopId> mShopIds = null;

    private Event(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        mTitle = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
        mDescription = cursor.getString(cursor.getColumnIndexOrThrow("_text"));
        mLikeUrl = cursor.getString(cursor.getColumnIndexOrThrow("_like_url"));
        mShareUrl = cursor.getString(cursor.getColumnIndexOrThrow("_share_url"));
        mParentId = cursor.getLong(cursor.getColumnIndexOrThrow("_parent_event_id"));
    }

    /**
     * The lists are copied into new ArrayLists, so adding to or removing from one event's list
     * does not change the other's, but the elements themselves are shared. Lists that were never
     * loaded stay null in the copy too.
     */
    public Event(Event other) {
        if (other == null) {
            throw new IllegalArgumentException("Other event is null");
        }

        mId = other.mId;
        mTitle = other.mTitle;
        mDescription = other.mDescription;
        mLikeUrl = other.mLikeUrl;
        mShareUrl = other.mShareUrl;
        mParentId = other.mParentId;

        if (other.mImages != null) {
            mImages = new ArrayList<EventImage>(other.mImages);
        }
        if (other.mPeriods != null) {
            mPeriods = new ArrayList<EventPeriod>(other.mPeriods);
        }
        if (other.mShopIds != null) {
            mShopIds = new ArrayList<EventShopId>(other.mShopIds);
        }
    }

    /**
     * Returns null when no row has this id.
     */
    public static Event load(Context context, long id) {
        Event result = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        database.acquireReference();

        try {
            result = load(database, id);
        } finally {
            database.releaseReference();
        }

        return result;
    }

    public static Event load(SQLiteDatabase database, long id) {
        Event result = null;

        // The id is passed as a bound argument rather than spliced into the SQL text; for id 42
        // the argument is the string "42".
        String selection = "_id=?";
        String[] selectionArgs = new String[]{
            Long.toString(id)
        };
        Cursor cursor = database.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null, "1");

        try {
            if (cursor.moveToFirst()) {
                result = new Event(cursor);
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    public static List<Event> loadByParentId(Context context, long parentId) {
        List<Event> result = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        database.acquireReference();

        try {
            result = loadByParentId(database, parentId);
        } finally {
            database.releaseReference();
        }

        return result;
    }

    /**
     * Returns an empty list when no event has this parent. No ordering is requested, so child
     * order is whatever SQLite returns.
     */
    public static List<Event> loadByParentId(SQLiteDatabase database, long parentId) {
        List<Event> result = null;

        String selection = "_parent_event_id=?";
        String[] selectionArgs = new String[]{
            Long.toString(parentId)
        };
        Cursor cursor = database.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null);

        try {
            result = toList(cursor);
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Starts from the first row itself, so the caller's cursor position does not matter; closing
     * the cursor is left to the caller.
     */
    private static List<Event> toList(Cursor cursor) {
        List<Event> result = new ArrayList<Event>();

        for (boolean found = cursor.moveToFirst(); found; found = cursor.moveToNext()) {
            result.add(new Event(cursor));
        }

        return result;
    }



    public long getId() {
        return mId;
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

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.mShareUrl = shareUrl;
    }

    public String getLikeUrl() {
        return mLikeUrl;
    }

    public void setLikeUrl(String likeUrl) {
        this.mLikeUrl = likeUrl;
    }

    public long getParentId() {
        return mParentId;
    }

    public void setParentId(long parentId) {
        mParentId = parentId;
    }

    public void loadPeriods(Context context) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        database.acquireReference();

        try {
            loadPeriods(database);
        } finally {
            database.releaseReference();
        }
    }

    /**
     * Unlike loadImages, this has no once-only guard and replaces any list already loaded. It
     * queries by mId, so an id changed through setId changes which periods load.
     */
    public void loadPeriods(SQLiteDatabase database) {
        mPeriods = EventPeriod.load(database, mId);
    }

    public List<EventPeriod> getPeriods() {
        if (mPeriods == null) {
            throw new IllegalStateException("Periods not loaded");
        }

        return mPeriods;
    }

    /**
     * Passing null makes getPeriods throw again until the next load.
     */
    public void setPeriods(List<EventPeriod> periods) {
        this.mPeriods = periods;
    }

    public void loadImages(Context context) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        database.acquireReference();

        try {
            loadImages(database);
        } finally {
            database.releaseReference();
        }

    }

    /**
     * Throws if images are already set, including when they were set through setImages, so
     * setImages(null) is needed before a reload.
     */
    public void loadImages(SQLiteDatabase database) {
        if (mImages != null) {
            throw new IllegalStateException("Images are already loaded");
        }

        mImages = EventImage.load(database, mId);
    }

    public List<EventImage> getImages() {
        if (mImages == null) {
            throw new IllegalStateException("Images not loaded");
        }

        return mImages;
    }

    /**
     * There is no Context form of this loader, so the caller must supply an open database.
     */
    public void loadShopIds(SQLiteDatabase database) {
        if (mShopIds != null) {
            throw new IllegalStateException("Shop IDs are already loaded");
        }

        mShopIds = EventShopId.load(database, mId);
    }

    public List<EventShopId> getShopIds() {
        if (mShopIds == null) {
            throw new IllegalStateException("Shop IDs not loaded");
        }

        return mShopIds;
    }

    public void setImages(List<EventImage> images) {
        mImages = images;
    }

    public void update(Context context) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        database.acquireReference();

        try {
            update(database);
        } finally {
            database.releaseReference();
        }
    }

    public void update(SQLiteDatabase database) {
        throw new UnsupportedOperationException("Method is not implemented");
    }

    private ContentValues toContentValues() {
        ContentValues result = new ContentValues();
        result.put("_id", getId());
        result.put("_name", getTitle());
        result.put("_text", getDescription());
        result.put("_parent_event_id", getParentId());
        return result;
    }

}
