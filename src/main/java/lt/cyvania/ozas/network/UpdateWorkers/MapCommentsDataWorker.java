/*
 * Reloads the map_comments table from a JSON array. deleteOldData removes every row, and
 * processData hands the array to JSONArrayIterator with a MapCommentsProcessor built on the same
 * database.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.MapCommentsProcessor;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.database.JSONArrayIterator;

import org.json.JSONArray;
import org.json.JSONException;

public class MapCommentsDataWorker extends BaseDataWorker<JSONArray> {
	public MapCommentsDataWorker(SQLiteDatabase db, JSONArray jsonArray) {
		super(db, jsonArray);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		// A null where clause with null arguments clears the whole table.
		db.delete("map_comments", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
		JSONArrayIterator.process(jsonArray, new MapCommentsProcessor(db));
	}
}
