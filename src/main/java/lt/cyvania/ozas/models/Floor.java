/*
 * Reads floor plan rows (id, number, image URL, width, height) from the local "floors" table into
 * an array. Instances come only from loadAll, because the sole constructor is private and reads
 * the current cursor row. The setters then change only the in-memory copy.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

/**
 * Floor model.
 */
public class Floor {
    private static final String TABLE = "floors";

    private static final String[] COLUMNS = {
        "_id",
        "_number",
        "_image_url",
        "_width",
        "_height"
    };

    /**
     * Walks the cursor from the first row to the last, collecting into a list and then copying it
     * to an array; an empty table gives a zero-length array. The cursor is closed in finally even
     * if a row fails to read, while the caller supplies and keeps the open database.
     */
    public static Floor[] loadAll(final SQLiteDatabase database) {
        final Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null);

        try {
            final List<Floor> floors = new LinkedList<>();

            for (boolean hasItem = cursor.moveToFirst();hasItem;hasItem = cursor.moveToNext()) {
                floors.add(new Floor(cursor));
            }

            return floors.toArray(new Floor[floors.size()]);
        } finally {
            cursor.close();
        }
    }

    /**
     * Each column is found by name; a missing column throws IllegalArgumentException.
     */
    private Floor(final Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        mNumber = cursor.getInt(cursor.getColumnIndexOrThrow("_number"));
        mImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("_image_url"));
        mWidth = cursor.getFloat(cursor.getColumnIndexOrThrow("_width"));
        mHeight = cursor.getFloat(cursor.getColumnIndexOrThrow("_height"));
    }

    public long getId() {
        return mId;
    }

    public void setId(final long id) {
        mId = id;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(final int number) {
        mNumber = number;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        mImageUrl = imageUrl;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(final float width) {
        mWidth = width;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(final float height) {
        mHeight = height;
    }

    private long mId;
    private int mNumber;
    private String mImageUrl;
    private float mWidth;
    private float mHeight;
}
