/*
 * Calls insert(database) on a FlipboardItem built from each JSON object, so the parsing and the
 * table layout live in that model. A verbose log line marks each call.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import lt.cyvania.ozas.models.FlipboardItem;
import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class FlipboardItemsProcessor extends DatabaseProcessor<JSONObject>
{
    public FlipboardItemsProcessor(final SQLiteDatabase database)
    {
        super(database);
    }

    @Override
    protected void process(final SQLiteDatabase database, final JSONObject data) throws JSONException
    {
        Log.v("FlipboardItemsProcessor", "Insert");
        new FlipboardItem(data).insert(database);
    }
}
