/*
 * Represents rows of the nodes table, each with a floor id, a name, x/y coordinates and a type.
 * loadAll reads every row into an array. The public no-argument constructor and the setters let
 * code build or edit nodes outside the database.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

public class Node {
    private static final String TABLE   = "nodes";  // NON-NLS
    private static final String[] COLUMNS = new String[] { "_id", "_floor_id", "_name", "_coordinate_x", "_coordinate_y", "_type" }; // NON-NLS
    /**
     * Defaults used by the no-argument constructor: -1 ids, an empty name, the origin and NONE.
     */
    private long  mId = -1;
    private long  mFloorId = -1;
    private String mName = "";
    private float mX = 0;
    private float mY = 0;

    private Type mType = Type.NONE;

    /**
     * The _type column stores an ordinal, so the constants must stay in this order; inserting or
     * reordering them changes how existing rows are read.
     */
    public static enum Type {
        NONE,
        ENTRANCE,
        ELEVATOR,
        ESCALATOR,
    }

    public Node() {
    }

    private Node(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id")); // NON-NLS

        mFloorId = cursor.getLong(cursor.getColumnIndexOrThrow("_floor_id")); // NON-NLS

        mName = cursor.getString(cursor.getColumnIndexOrThrow("_name")); // NON-NLS

        mX = cursor.getFloat(cursor.getColumnIndexOrThrow("_coordinate_x")); // NON-NLS

        mY = cursor.getFloat(cursor.getColumnIndexOrThrow("_coordinate_y")); // NON-NLS

        try {
            // The integer is used as an index into values(): 2 gives ELEVATOR, while 4 or -1 falls
            // outside the array and is caught below as NONE.
            mType = Type.values()[cursor.getInt(cursor.getColumnIndexOrThrow("_type"))]; // NON-NLS
        } catch (final IndexOutOfBoundsException ex) {
            mType = Type.NONE;
        }
    }

    public static Node[] loadAll(Context context) {
        final SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();

        database.acquireReference();
        try {
            // The reference keeps the database from being fully closed by another holder while the
            // query runs.
            return loadAll(database);
        } finally {
            database.releaseReference();
        }
    }

    public static Node[] loadAll(SQLiteDatabase database) {
        final Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null);

        try {
            // Rows are collected in a list because their count isn't known up front, then copied
            // to an array of exactly that size.
            final List<Node> list = new LinkedList<Node>();

            for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext())
                list.add(new Node(cursor));

            return list.toArray(new Node[list.size()]);
        } finally {
            cursor.close();
        }
    }

    public long getId() {
        return mId;
    }

    public long getFloorId() {
        return mFloorId;
    }

    public String getName() {
        return mName;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public Type getType() {
        return mType;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setFloorId(long floorId) {
        mFloorId = floorId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setX(float x) {
        mX = x;
    }

    public void setY(float y) {
        mY = y;
    }

    public void setType(Type type) {
        mType = type;
    }
}
