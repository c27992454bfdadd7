/*
 * Reads shop categories, each an id and a name, from shop_categories, either all rows or one by
 * id. The Context overloads hold a reference on the readable database and delegate to the
 * SQLiteDatabase overloads, which close their cursors in finally blocks.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

public class ShopCategory {

    private static final String TABLE = "shop_categories";

    private static final String[] COLUMNS = new String[] {
            "_id",
            "_name"
    };

    public static List<ShopCategory> loadAll(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        db.acquireReference();
        try {
            return loadAll(db);
        }
        finally {
            db.releaseReference();
        }
    }

    /**
     * Builds one category per row in the order the unsorted query yields; an empty table gives an
     * empty list, not null.
     */
    public static List<ShopCategory> loadAll(SQLiteDatabase db) {
        Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, null);
        try {
            List<ShopCategory> list = new ArrayList<>();
            for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
                list.add(new ShopCategory(c));
            }
            return list;
        }
        finally {
            c.close();
        }
    }

    public static ShopCategory load(Context context, long id) {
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
     * Returns the category with this id, reading at most one row, or null when none exists.
     */
    public static ShopCategory load(SQLiteDatabase db, long id) {
        final String selection = "_id=?";
        final String[] selectionArgs = new String[] { Long.toString(id) };
        final String limit = "1";
        Cursor c = db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null, limit);
        try {
            if (c.moveToFirst()) {
                return new ShopCategory(c);
            }
            return null;
        }
        finally {
            c.close();
        }
    }

    private long mId;
    private String mName;

    /**
     * The public constructor rejects a null name, while the cursor constructor and setName do no
     * such check.
     */
    public ShopCategory(long id, String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name is null");
        }
        mId = id;
        mName = name;
    }

    /**
     * Reads only the current row and leaves the cursor where it is.
     */
    private ShopCategory(Cursor c) {
        mId = c.getLong(c.getColumnIndexOrThrow("_id"));
        mName = c.getString(c.getColumnIndexOrThrow("_name"));
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
