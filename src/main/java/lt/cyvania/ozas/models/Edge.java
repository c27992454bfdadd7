/*
 * Loads every row of the edges table as a pair of node ids and returns them as an array. The
 * cursor is walked once and closed in finally, after the array has been built.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class Edge {
	private static final String TABLE = "edges";
	private static final String[] COLUMNS = new String[]{
		"_node_a",
		"_node_b"
	};

	public static Edge[] loadAll(SQLiteDatabase database) {
		// No selection or ordering, so the whole table is read in SQLite's row order.
		Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null);
		try {
			List<Edge> result = new LinkedList<Edge>();

			for (boolean found = cursor.moveToFirst(); found; found = cursor.moveToNext()) {
				result.add(new Edge(cursor));
			}

			// The array is sized to the list, so an empty table gives a zero-length array, not
			// null.
			return result.toArray(new Edge[result.size()]);

		} finally {
			cursor.close();
		}
	}

	private long mNodeAId;
	private long mNodeBId;

	/**
	 * Both ids are read with getLong; a NULL column comes back as 0.
	 */
	private Edge(Cursor cursor) {
		mNodeAId = cursor.getLong(cursor.getColumnIndexOrThrow("_node_a"));
		mNodeBId = cursor.getLong(cursor.getColumnIndexOrThrow("_node_b"));
	}

	public long getNodeBId() {
		return mNodeBId;
	}

	public void setNodeBId(long nodeBId) {
		mNodeBId = nodeBId;
	}

	public long getNodeAId() {
		return mNodeAId;
	}

	public void setNodeAId(long nodeAId) {
		mNodeAId = nodeAId;
	}
}
