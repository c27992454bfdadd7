/*
 * Reads the single record of the about_ozas table into an object holding a name, text and working
 * hours, with contact and image lists that are attached later on request. A caller either passes a
 * Context, which borrows the shared readable database from DatabaseHelper, or passes an already
 * open SQLiteDatabase. The contact and image lists stay null until loadContacts or loadImages
 * runs, and each getter throws until its matching load call has been made.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

public class AboutOzas {
    private static final String TABLE = "about_ozas";
    private static final String COLUMNS[] = new String[]{
        "_name",
        "_text",
        "_working_hours"
    };

    private String mName;
    private String mText;
    private String mWorkingHours;
    private List<AboutOzasContact> mContacts = null;
    private List<AboutOzasImage> mImages = null;

    private AboutOzas(Cursor cursor) {
        mName = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
        mText = cursor.getString(cursor.getColumnIndexOrThrow("_text"));
        mWorkingHours = cursor.getString(cursor.getColumnIndexOrThrow("_working_hours"));
    }

    /**
     * Holds an extra reference on the shared database for the whole query and releases it in
     * finally, so the reference is returned even if the query throws. Returns null when the table
     * has no rows.
     */
    public static AboutOzas load(Context context) {
        AboutOzas result = null;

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

    public static AboutOzas load(SQLiteDatabase database) {
        AboutOzas result = null;

        // The limit "1" reads at most one row. With no ordering given, which row wins when several
        // exist is left to SQLite.
        Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                result = new AboutOzas(cursor);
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

    public String getWorkingHours() {
        return mWorkingHours;
    }

    /**
     * Each list may be loaded only once, so a second call throws instead of replacing a list a
     * caller may already hold.
     */
    public void loadContacts(SQLiteDatabase database) {
        if (mContacts != null) {
            throw new IllegalStateException("Contacts are already loaded");
        }

        mContacts = AboutOzasContact.load(database);
    }

    public List<AboutOzasContact> getContacts() {
        if (mContacts == null) {
            throw new IllegalStateException("Contacts are not loaded");
        }

        return mContacts;
    }

    public void loadImages(SQLiteDatabase database) {
        if (mImages != null) {
            throw new IllegalStateException("Images are already loaded");
        }

        mImages = AboutOzasImage.load(database);
    }

    public List<AboutOzasImage> getImages() {
        if (mImages == null) {
            throw new IllegalStateException("Images are not loaded");
        }

        return mImages;
    }
}
