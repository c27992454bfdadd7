/*
 * Loads unused shop areas from unused_shop_areas, each with an id, a colour string and a floor id,
 * and lets each area fetch its corners later. loadAll goes through toList to build one object per
 * row. Corners are read per area by loadCorners, which may run only once, and getCorners throws
 * until it has.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

public class UnusedShopArea {

    private static final String TABLE = "unused_shop_areas";

    private static final String[] COLUMNS = new String[] {
            "_id",
            "_color",
            "_floor_id"
    };

    public static List<UnusedShopArea> loadAll(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        db.acquireReference();
        try {
            return loadAll(db);
        }
        finally {
            db.releaseReference();
        }
    }

    public static List<UnusedShopArea> loadAll(SQLiteDatabase db) {
        Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, null);
        try {
            return toList(c);
        }
        finally {
            c.close();
        }
    }

    private static List<UnusedShopArea> toList(Cursor c) {
        List<UnusedShopArea> list = new ArrayList<>();
        // moveToFirst is false on an empty cursor, so an empty table gives an empty list.
        for (boolean moveToNext = c.moveToFirst(); moveToNext; moveToNext = c.moveToNext()) {
            list.add(new UnusedShopArea(c));
        }
        return list;
    }

    private long mId;
    private String mColor;
    private long mFloorId;

    private List<UnusedShopAreaCorner> mCorners = null;

    private UnusedShopArea(Cursor c) {
        mId = c.getLong(c.getColumnIndexOrThrow("_id"));
        mColor = c.getString(c.getColumnIndexOrThrow("_color"));
        mFloorId = c.getLong(c.getColumnIndexOrThrow("_floor_id"));
    }

    /**
     * Copies the scalar fields and, when corners were loaded, a new list holding the same corner
     * objects. A copy made before loading has null corners and must load its own.
     */
    public UnusedShopArea(UnusedShopArea old) {
        mId = old.mId;
        mColor = old.mColor;
        mFloorId = old.mFloorId;
        if (old.mCorners != null) {
            mCorners = new ArrayList<>(old.mCorners);
        }
    }

    public long getId() {
        return mId;
    }

    public String getColor() {
        return mColor;
    }

    public long getFloorId() {
        return mFloorId;
    }

    /**
     * Unlike Shop.loadCorners, a second call throws rather than replacing the list, so each area
     * reads its corners at most once.
     */
    public void loadCorners(SQLiteDatabase db) {
        if (mCorners != null) {
            throw new IllegalStateException("Corners already loaded");
        }
        mCorners = UnusedShopAreaCorner.load(db, mId);
    }

    public List<UnusedShopAreaCorner> getCorners() {
        if (mCorners == null) {
            throw new IllegalStateException("Corners not loaded");
        }
        return mCorners;
    }
}
