/*
 * Reloads the movies table from a JSON array. deleteOldData removes every row, and processData
 * passes the array to JSONArrayIterator with a MoviesProcessor on the same database.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.MoviesProcessor;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.database.JSONArrayIterator;

import org.json.JSONArray;
import org.json.JSONException;

public class MoviesDataWorker extends BaseDataWorker<JSONArray> {
	public MoviesDataWorker(SQLiteDatabase db, JSONArray data) {
		super(db, data);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		// A null where clause deletes all rows.
		db.delete("movies", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
		JSONArrayIterator.process(jsonArray, new MoviesProcessor(db));
	}
}
