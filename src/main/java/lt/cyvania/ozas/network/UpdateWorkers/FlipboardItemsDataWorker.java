/*
 * Reloads the flipboard_items table from a JSON array. Existing rows are deleted, and processData
 * gives the array to JSONArrayIterator with a FlipboardItemsProcessor bound to the same database.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.FlipboardItemsProcessor;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.database.JSONArrayIterator;

import org.json.JSONArray;
import org.json.JSONException;

public class FlipboardItemsDataWorker extends BaseDataWorker<JSONArray> {
	public FlipboardItemsDataWorker(SQLiteDatabase db, JSONArray list) {
		super(db, list);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		// Passing null for the where clause and its arguments deletes all rows.
		db.delete("flipboard_items", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONArray list) throws JSONException {
		JSONArrayIterator.process(list, new FlipboardItemsProcessor(db));
	}
}
