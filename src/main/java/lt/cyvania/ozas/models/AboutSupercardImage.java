/*
 * Reads every image URL in the about_supercard_images table into a list of Image subclasses. The
 * Context overload holds a reference on the shared DatabaseHelper database around the
 * SQLiteDatabase overload, which queries and closes its cursor.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

public class AboutSupercardImage extends Image {
    private static final String TABLE = "about_supercard_images";
    private static final String[] COLUMNS = new String[]{"_image_url"};

    public static List<AboutSupercardImage> load(Context context) {
        List<AboutSupercardImage> result = null;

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

    public static List<AboutSupercardImage> load(SQLiteDatabase database) {
        List<AboutSupercardImage> result = null;

        // Unlike the about_ozas image query, this one has no row limit, so every row is returned;
        // an empty table yields an empty list.
        Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null);
        try {
            result = new ArrayList<AboutSupercardImage>();
            for (boolean found = cursor.moveToFirst(); found; found = cursor.moveToNext()) {
                result.add(new AboutSupercardImage(cursor));
            }

        } finally {
            cursor.close();
        }

        return result;
    }

    private AboutSupercardImage(Cursor cursor) {
        // Stores the URL in the mUrl field inherited from Image.
        mUrl = cursor.getString(cursor.getColumnIndexOrThrow("_image_url"));
    }
}
