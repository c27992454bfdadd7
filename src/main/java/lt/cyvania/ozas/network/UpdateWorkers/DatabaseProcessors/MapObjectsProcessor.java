package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per map object. All nine fields are required, and a missing one throws JSONException
 * before the insert.
 */
public class MapObjectsProcessor extends DatabaseProcessor<JSONObject>
{
	public MapObjectsProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

    @Override
    protected void process(final SQLiteDatabase database, final JSONObject objectObject) throws JSONException
	{
		final ContentValues objectValues = new ContentValues();
		objectValues.put("_id", objectObject.getLong("id"));
		objectValues.put("_floor_id", objectObject.getLong("floor_id"));
		// The JSON key is title, but it is stored in the _name column.
		objectValues.put("_name", objectObject.getString("title"));
		objectValues.put("_type", objectObject.getInt("type"));
		objectValues.put("_image_url", objectObject.getString("image_url"));
		objectValues.put("_coordinate_x", objectObject.getDouble("coordinate_x"));
		objectValues.put("_coordinate_y", objectObject.getDouble("coordinate_y"));
		objectValues.put("_width", objectObject.getDouble("width"));
		objectValues.put("_height", objectObject.getDouble("height"));

		database.insert("map_objects", null, objectValues);
	}
}
