/*
 * Reloads the map_objects table from a JSON array. deleteOldData removes every row, and
 * processData hands the array to JSONArrayIterator with a MapObjectsProcessor built on the same
 * database.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.MapObjectsProcessor;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.database.JSONArrayIterator;

import org.json.JSONArray;
import org.json.JSONException;

public class MapObjectsDataWorker extends BaseDataWorker<JSONArray> {
	public MapObjectsDataWorker(SQLiteDatabase db, JSONArray jsonArray) {
		super(db, jsonArray);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		// A null where clause with null arguments clears the whole table.
		db.delete("map_objects", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
		JSONArrayIterator.process(jsonArray, new MapObjectsProcessor(db));
	}
}
