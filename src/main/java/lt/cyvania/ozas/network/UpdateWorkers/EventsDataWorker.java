/*
 * Reloads event data from a JSON array. deleteOldData empties the event table and its images,
 * periods and shop-id tables. processData passes the array to JSONArrayIterator with an
 * EventsProcessor on the same database.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.EventsProcessor;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.database.JSONArrayIterator;

import org.json.JSONArray;
import org.json.JSONException;

public class EventsDataWorker extends BaseDataWorker<JSONArray> {
	public EventsDataWorker(SQLiteDatabase db, JSONArray jsonArray) {
		super(db, jsonArray);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		// Each delete passes a null where clause, so all rows go, not only those tied to events in
		// the new array.
		db.delete("event", null, null);
		db.delete("event_images", null, null);
		db.delete("event_periods", null, null);
		db.delete("event_shop_ids", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
		JSONArrayIterator.process(jsonArray, new EventsProcessor(db));
	}
}
