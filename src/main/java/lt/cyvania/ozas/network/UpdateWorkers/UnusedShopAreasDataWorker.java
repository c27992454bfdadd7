/*
 * Reloads unused shop areas from a JSON array. deleteOldData empties the area table and its
 * corners table. processData passes the array to JSONArrayIterator with an
 * UnusedShopAreasProcessor built on the same database.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.UnusedShopAreasProcessor;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.database.JSONArrayIterator;

import org.json.JSONArray;
import org.json.JSONException;

public class UnusedShopAreasDataWorker extends BaseDataWorker<JSONArray> {
	public UnusedShopAreasDataWorker(SQLiteDatabase db, JSONArray jsonArray) {
		super(db, jsonArray);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		// Both deletes use a null where clause, so no areas or corners from an earlier load
		// remain.
		db.delete("unused_shop_areas", null, null);
		db.delete("unused_shop_area_corners", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
		JSONArrayIterator.process(jsonArray, new UnusedShopAreasProcessor(db));
	}
}
