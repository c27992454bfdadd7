/*
 * Reads image URLs from the about_ozas_images table into a list of Image subclasses. The Context
 * overload holds a reference on the shared DatabaseHelper database while the SQLiteDatabase
 * overload runs the query and closes its cursor.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

public class AboutOzasImage extends Image {
    private static final String TABLE = "about_ozas_images";
    private static final String[] COLUMNS = new String[]{"_image_url"};

    public static List<AboutOzasImage> load(Context context) {
        List<AboutOzasImage> result = null;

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

    public static List<AboutOzasImage> load(SQLiteDatabase database) {
        List<AboutOzasImage> result = null;

        // The limit "100" caps the list: a table with 150 rows yields only 100 images, in no
        // defined order. An empty table gives an empty list.
        Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null, "100");
        try {
            result = new ArrayList<AboutOzasImage>();
            for (boolean found = cursor.moveToFirst(); found; found = cursor.moveToNext()) {
                result.add(new AboutOzasImage(cursor));
            }

        } finally {
            cursor.close();
        }

        return result;
    }

    private AboutOzasImage(Cursor cursor) {
        // mUrl is the field inherited from Image, so the URL is what that base class exposes.
        mUrl = cursor.getString(cursor.getColumnIndexOrThrow("_image_url"));
    }
}
