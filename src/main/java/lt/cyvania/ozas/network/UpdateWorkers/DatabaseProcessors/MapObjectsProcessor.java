/*
 * Converts one map object from JSON into a row of map_objects that holds its ID, floor, name,
 * type, image URL, position and size.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class MapObjectsProcessor extends DatabaseProcessor<JSONObject>
{
	public MapObjectsProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

    @Override
    protected void process(final SQLiteDatabase database, final JSONObject mapObject) throws JSONException
	{
		final ContentValues objectValues = new ContentValues();
		objectValues.put("_id", mapObject.getLong("id"));
		objectValues.put("_floor_id", mapObject.getLong("floor_id"));
		// The JSON key is title, but the column is _name.
		objectValues.put("_name", mapObject.getString("title"));
		// getInt accepts numbers and numeric strings and truncates fractions, so a type of 2.7 is
		// stored as 2.
		objectValues.put("_type", mapObject.getInt("type"));
		objectValues.put("_image_url", mapObject.getString("image_url"));
		// Coordinates, width and height are all required and are stored as doubles.
		objectValues.put("_coordinate_x", mapObject.getDouble("coordinate_x"));
		objectValues.put("_coordinate_y", mapObject.getDouble("coordinate_y"));
		objectValues.put("_width", mapObject.getDouble("width"));
		objectValues.put("_height", mapObject.getDouble("height"));

		database.insert("map_objects", null, objectValues);
	}
}
