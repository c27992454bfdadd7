/*
 * Reloads the nodes table from a JSON array. deleteOldData removes every row, and processData
 * hands the array to JSONArrayIterator with a NodesProcessor built on the same database.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.NodesProcessor;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.database.JSONArrayIterator;

import org.json.JSONArray;
import org.json.JSONException;

public class NodesDataWorker extends BaseDataWorker<JSONArray> {
	public NodesDataWorker(SQLiteDatabase db, JSONArray jsonArray) {
		super(db, jsonArray);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		// A null where clause deletes all rows.
		db.delete("nodes", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
		JSONArrayIterator.process(jsonArray, new NodesProcessor(db));
	}
}
