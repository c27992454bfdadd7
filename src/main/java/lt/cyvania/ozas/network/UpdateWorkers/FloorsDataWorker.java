/*
 * Reloads the floors table from a JSON array. deleteOldData removes all rows with a null where
 * clause, and processData passes the array with a FloorsProcessor on the same database to
 * JSONArrayIterator.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.FloorsProcessor;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.database.JSONArrayIterator;

import org.json.JSONArray;
import org.json.JSONException;

public class FloorsDataWorker extends BaseDataWorker<JSONArray>
{
	public FloorsDataWorker(SQLiteDatabase db, JSONArray jsonArray) {
		super(db, jsonArray);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		db.delete("floors", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
		JSONArrayIterator.process(jsonArray, new FloorsProcessor(db));
	}
}
