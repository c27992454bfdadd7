/*
 * Loads text notes tied to three map node ids from the local "map_comments" table. The Context
 * overload gets the shared database from DatabaseHelper and holds a reference during the read. The
 * SQLiteDatabase overload builds each row through the private cursor constructor, and a public
 * empty constructor lets callers fill a comment through setters instead.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

public class MapComment {
    private static final String TABLE = "map_comments";

    private static final String[] COLUMNS = {
        "_node_a",
        "_node_b",
        "_node_c",
        "_text"
    };

    public static List<MapComment> loadAll(final Context context) {
        final SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();

        // The reference keeps the shared database open during the query and is released in finally
        // even on error.
        database.acquireReference();

        try {
            return loadAll(database);
        } finally {
            database.releaseReference();
        }
    }

    public static List<MapComment> loadAll(final SQLiteDatabase database) {
        final Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null);

        try {
            final List<MapComment> result = new ArrayList<>();

            // An empty table yields an empty list, not null.
            for (boolean hasItem = cursor.moveToFirst();hasItem;hasItem = cursor.moveToNext()) {
                result.add(new MapComment(cursor));
            }

            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Leaves the node ids at 0 and the text null until the setters run.
     */
    public MapComment() {
        // Empty
    }

    public long getNodeA() {
        return mNodeA;
    }

    public long getNodeB() {
        return mNodeB;
    }

    public long getNodeC() {
        return mNodeC;
    }

    public String getText() {
        return mText;
    }

    public void setNodeA(final long nodeA) {
        this.mNodeA = nodeA;
    }

    public void setNodeB(final long nodeB) {
        this.mNodeB = nodeB;
    }

    public void setNodeC(final long nodeC) {
        this.mNodeC = nodeC;
    }

    public void setText(final String text) {
        this.mText = text;
    }

    /**
     * Reads the cursor's current row; a missing column throws IllegalArgumentException.
     */
    private MapComment(final Cursor cursor) {
        mNodeA = cursor.getLong(cursor.getColumnIndexOrThrow("_node_a"));
        mNodeB = cursor.getLong(cursor.getColumnIndexOrThrow("_node_b"));
        mNodeC = cursor.getLong(cursor.getColumnIndexOrThrow("_node_c"));
        mText = cursor.getString(cursor.getColumnIndexOrThrow("_text"));
    }

    private long mNodeA;
    private long mNodeB;
    private long mNodeC;
    private String mText;
}
