/*
 * Turns one JSON edge object into a row of the edges table that pairs the two node IDs read from
 * node_a and node_b.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class EdgesProcessor extends DatabaseProcessor<JSONObject>
{
	public EdgesProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

    @Override
    protected void process(final SQLiteDatabase database, final JSONObject edgeObject) throws JSONException
	{
		final ContentValues edgeValues = new ContentValues();
		// getLong throws JSONException when a key is missing or cannot be read as a number, which
		// leaves this edge unsaved because insert has not run yet.
		edgeValues.put("_node_a", edgeObject.getLong("node_a"));
		edgeValues.put("_node_b", edgeObject.getLong("node_b"));

		database.insert("edges", null, edgeValues);
	}
}
