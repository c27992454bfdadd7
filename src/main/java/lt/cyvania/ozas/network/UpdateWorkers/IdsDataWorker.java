/*
 * Reloads three single-id tables from one JSON object. deleteOldData empties restaurants_ids,
 * xplanet_shops_ids and multikino_shops_ids. processData reads one long per table and inserts it
 * as a one-column _id row built by toContentValues.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.weltatra.android.utils.database.BaseDataWorker;

import org.json.JSONException;
import org.json.JSONObject;

public class IdsDataWorker extends BaseDataWorker<JSONObject> {
	public IdsDataWorker(SQLiteDatabase db, JSONObject data) {
		super(db, data);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		db.delete("restaurants_ids", null, null);
		db.delete("xplanet_shops_ids", null, null);
		db.delete("multikino_shops_ids", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONObject jsonObject) throws JSONException {
		// getLong throws JSONException if a key is missing or not numeric. Each read runs just
		// before its own insert, so a failure on the second or third key leaves the earlier rows
		// written.
		db.insert("restaurants_ids", null, toContentValues("_id", jsonObject.getLong("restaurants_category_id")));
		db.insert("xplanet_shops_ids", null, toContentValues("_id", jsonObject.getLong("xplanet_shop_id")));
		db.insert("multikino_shops_ids", null, toContentValues("_id", jsonObject.getLong("multikino_shop_id")));
	}

	/**
	 * Builds a one-entry row. For example, ("_id", 42) yields values whose _id column is 42.
	 */
	private static ContentValues toContentValues(String idColumn, long id) {
		ContentValues value = new ContentValues();
		value.put(idColumn, id);
		return value;
	}
}
