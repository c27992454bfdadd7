/*
 * Converts one node from JSON into a row of the nodes table that holds its floor, position,
 * optional name and type.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class NodesProcessor extends DatabaseProcessor<JSONObject>
{
	public NodesProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

    @Override
    protected void process(final SQLiteDatabase database, final JSONObject nodeObject) throws JSONException
	{
		final ContentValues nodeValues = new ContentValues();
		nodeValues.put("_id", nodeObject.getLong("id"));
		nodeValues.put("_floor_id", nodeObject.getLong("floor_id"));
		nodeValues.put("_coordinate_x", nodeObject.getDouble("coordinate_x"));
		nodeValues.put("_coordinate_y", nodeObject.getDouble("coordinate_y"));
		// isNull is true for a missing key or a JSON null, and in both cases SQL NULL is stored.
		// getString alone would throw on a missing key and would return the text "null" for a JSON
		// null.
		nodeValues.put("_name", nodeObject.isNull("title") ? null : nodeObject.getString("title"));
		nodeValues.put("_type", nodeObject.getInt("type"));

		database.insert("nodes", null, nodeValues);
	}
}
