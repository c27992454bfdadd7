/*
 * Saves one map comment from JSON as a row of map_comments, storing its text together with the
 * three node IDs given as node_a, node_b and node_c.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class MapCommentsProcessor extends DatabaseProcessor<JSONObject>
{
	public MapCommentsProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

    @Override
    protected void process(final SQLiteDatabase database, final JSONObject commentObject) throws JSONException
	{
		// All four fields are required. Any missing one throws JSONException from process before
		// insert, so the comment is dropped whole rather than stored in part.
		final ContentValues commentValues = new ContentValues();
		commentValues.put("_node_a", commentObject.getLong("node_a"));
		commentValues.put("_node_b", commentObject.getLong("node_b"));
		commentValues.put("_node_c", commentObject.getLong("node_c"));
		commentValues.put("_text", commentObject.getString("text"));

		database.insert("map_comments", null, commentValues);
	}
}
