/*
 * Stores one shop category from JSON as a row of shop_categories that holds its ID and name.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCategoriesProcessor extends DatabaseProcessor<JSONObject>
{
	public ShopCategoriesProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

    @Override
    protected void process(final SQLiteDatabase database, final JSONObject categoryObject) throws JSONException
	{
		final ContentValues categoryValues = new ContentValues();
		// Both id and name are required. A missing key throws JSONException out of process before
		// insert, so that category is not saved.
		categoryValues.put("_id", categoryObject.getLong("id"));
		categoryValues.put("_name", categoryObject.getString("name"));

		database.insert("shop_categories", null, categoryValues);
	}
}
