/*
 * Reads the single record of the about_supercard table, a name and a text, with an image list that
 * is attached later on request. The Context overload borrows the shared readable database and
 * holds a reference while the SQLiteDatabase overload queries. getImages throws until loadImages
 * has run, and loadImages throws if called a second time.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

public class AboutSupercard {
    private static final String TABLE = "about_supercard";
    private static final String COLUMNS[] = new String[]{
        "_name",
        "_text"
    };

    private String mName;
    private String mText;
    private List<AboutSupercardImage> mImages = null;

    private AboutSupercard(Cursor cursor) {
        mName = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
        mText = cursor.getString(cursor.getColumnIndexOrThrow("_text"));
    }

    /**
     * Returns null when the table is empty. The reference is released in finally even when the
     * query throws.
     */
    public static AboutSupercard load(Context context) {
        AboutSupercard result = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        database.acquireReference();

        try {
            result = load(database);
        } finally {
            database.releaseReference();
        }

        return result;
    }

    public static AboutSupercard load(SQLiteDatabase database) {
        AboutSupercard result = null;

        // Limit "1" with no ordering reads just the first row SQLite returns.
        Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                result = new AboutSupercard(cursor);
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    public String getName() {
        return mName;
    }

    public String getText() {
        return mText;
    }

    /**
     * Delegates to AboutSupercardImage.load on the same database, so the caller keeps ownership of
     * the connection.
     */
    public void loadImages(SQLiteDatabase database) {
        if (mImages != null) {
            throw new IllegalStateException("Images are already loaded");
        }

        mImages = AboutSupercardImage.load(database);
    }

    public List<AboutSupercardImage> getImages() {
        if (mImages == null) {
            throw new IllegalStateException("Images are not loaded");
        }

        return mImages;
    }
}
