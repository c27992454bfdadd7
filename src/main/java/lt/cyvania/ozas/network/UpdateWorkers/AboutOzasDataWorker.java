/*
 * Replaces the stored about_ozas content with one JSON object. deleteOldData empties the main,
 * contacts and images tables. processData writes a single name, text and working-hours row, then
 * passes the contacts and image_urls arrays to processors bound to the same database.
 */
package lt.cyvania.ozas.network.UpdateWorkers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.AboutOzasContactsProcessor;
import lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors.AboutOzasImagesProcessor;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.database.JSONArrayIterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutOzasDataWorker extends BaseDataWorker<JSONObject> {
	public AboutOzasDataWorker(SQLiteDatabase db, JSONObject jsonObject) {
		super(db, jsonObject);
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db) {
		// A null where clause with null arguments deletes every row of the table.
		db.delete("about_ozas", null, null);
		db.delete("about_ozas_contacts", null, null);
		db.delete("about_ozas_images", null, null);
	}

	@Override
	protected void processData(SQLiteDatabase db, JSONObject jsonObject) throws JSONException {
		ContentValues value = new ContentValues();
		// getString throws JSONException when a key is absent, so a missing name, text or
		// working_hours stops the method before anything is inserted.
		value.put("_name", jsonObject.getString("name"));
		value.put("_text", jsonObject.getString("text"));
		value.put("_working_hours", jsonObject.getString("working_hours"));
		db.insert("about_ozas", null, value);

		// Process contacts and images
		JSONArrayIterator.process(jsonObject.getJSONArray("contacts"), new AboutOzasContactsProcessor(db));
		// contacts is read and processed before image_urls, so a missing image_urls key throws
		// only after the main row and the contacts work are already done.
		JSONArrayIterator.process(jsonObject.getJSONArray("image_urls"), new AboutOzasImagesProcessor(db));
	}
}
