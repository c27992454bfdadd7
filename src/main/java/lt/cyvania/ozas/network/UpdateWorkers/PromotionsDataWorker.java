/*
 * Reloads promotion data from a JSON array. deleteOldData empties the promotions table and its
 * image and shop-id tables. processData passes the array to JSONArrayIterator with a
 * PromotionsProcessor on the same database.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.PromotionsProcessor;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.database.JSONArrayIterator;

import org.json.JSONArray;
import org.json.JSONException;

public class PromotionsDataWorker extends BaseDataWorker<JSONArray> {
	public PromotionsDataWorker(SQLiteDatabase db, JSONArray jsonArray) {
		super(db, jsonArray);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		// Null where clauses clear each table completely, so no rows from an earlier load remain
		// in any of the three.
		db.delete("promotions", null, null);
		db.delete("promotion_images", null, null);
		db.delete("promotion_shop_ids", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
		JSONArrayIterator.process(jsonArray, new PromotionsProcessor(db));
	}
}
