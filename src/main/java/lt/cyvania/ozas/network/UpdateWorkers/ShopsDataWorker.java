/*
 * Reloads shop data from a JSON array. deleteOldData empties the shops table and its images,
 * contacts and corners tables. processData passes the array to JSONArrayIterator with a
 * ShopsProcessor on the same database.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.ShopsProcessor;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.database.JSONArrayIterator;

import org.json.JSONArray;
import org.json.JSONException;

public class ShopsDataWorker extends BaseDataWorker<JSONArray> {
	public ShopsDataWorker(SQLiteDatabase db, JSONArray jsonArray) {
		super(db, jsonArray);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		// All four deletes use a null where clause, so every row goes, not only those of shops
		// present in the new array.
		db.delete("shops", null, null);
		db.delete("shop_images", null, null);
		db.delete("shop_contacts", null, null);
		db.delete("shop_corners", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
		JSONArrayIterator.process(jsonArray, new ShopsProcessor(db));
	}
}
