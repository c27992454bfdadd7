/*
 * Replaces the stored about_supercard content from one JSON object. deleteOldData empties the main
 * and image tables. processData inserts a single name and text row, then hands the image_urls
 * array to a processor bound to the same database.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.AboutSupercardImagesProcessor;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.database.JSONArrayIterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutSupercardDataWorker extends BaseDataWorker<JSONObject> {
	public AboutSupercardDataWorker(SQLiteDatabase db, JSONObject jsonObject) {
		super(db, jsonObject);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		db.delete("about_supercard", null, null);
		db.delete("about_supercard_images", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONObject jsonObject) throws JSONException {
		ContentValues value = new ContentValues();
		value.put("_name", jsonObject.getString("name"));
		value.put("_text", jsonObject.getString("text"));
		// A missing name or text throws before this insert. A missing or non-array image_urls
		// throws only after this row is written.
		db.insert("about_supercard", null, value);

		// Process images
		JSONArrayIterator.process(jsonObject.getJSONArray("image_urls"), new AboutSupercardImagesProcessor(db));
	}
}
