/*
 * Maps one floor JSON object to a row of the floors table that holds its ID, number, width, height
 * and image URL.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class FloorsProcessor extends DatabaseProcessor<JSONObject>
{
	public FloorsProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

    @Override
    protected void process(final SQLiteDatabase database, final JSONObject floorObject) throws JSONException
	{
		final ContentValues floorValues = new ContentValues();
		floorValues.put("_id", floorObject.getLong("id"));
		// The number is read with getString and stored as text, so a JSON number 2 becomes the
		// string "2".
		floorValues.put("_number", floorObject.getString("number"));
		floorValues.put("_width", floorObject.getDouble("width"));
		floorValues.put("_height", floorObject.getDouble("height"));
		floorValues.put("_image_url", floorObject.getString("image_url"));

		database.insert("floors", null, floorValues);
	}
}
