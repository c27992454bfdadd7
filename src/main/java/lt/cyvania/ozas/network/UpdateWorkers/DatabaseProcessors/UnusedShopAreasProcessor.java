/*
 * Stores one unused shop area JSON object as a row in unused_shop_areas and its outline points as
 * rows in unused_shop_area_corners. The JSON carries no id, so each area takes the next value of a
 * static counter, and its corner rows reference that value. color and floor_id are required and
 * end process with a JSONException before any insert, while a corner failure is only logged and
 * leaves the area row in place.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnusedShopAreasProcessor extends DatabaseProcessor<JSONObject> {

    private static final String TAG = UnusedShopAreasProcessor.class.getSimpleName();

    /**
     * Synchronized so processors on different threads never get the same id; the counter is
     * static, so it keeps counting across instances for the life of the process, e.g. 1, 2, 3 for
     * three areas.
     */
    private static synchronized long getNextId() {
        return sAutoIncrement++;
    }

    private static long sAutoIncrement = 1;

    public UnusedShopAreasProcessor(SQLiteDatabase database) {
        super(database);
    }

    @Override
    protected void process(SQLiteDatabase database, JSONObject object) throws JSONException {
        long unusedShopAreaId = getNextId();
        ContentValues values = new ContentValues();
        values.put("_id", unusedShopAreaId);
        values.put("_color", object.getString("color"));
        values.put("_floor_id", object.getLong("floor_id"));
        database.insert("unused_shop_areas", null, values);

        try {
            JSONArray corners = object.getJSONArray("corners");
            // Corner order is the array index starting at 0; corners before a malformed one are
            // already stored.
            for (int i = 0, count = corners.length(); i != count; ++i) {
                JSONObject corner = corners.getJSONObject(i);
                insertUnusedShopAreaCorner(database, unusedShopAreaId,
                        corner.getDouble("coordinate_x"),
                        corner.getDouble("coordinate_y"), i);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed parsing unused shop area corners: " + e.getMessage());
        }
    }

    private void insertUnusedShopAreaCorner(SQLiteDatabase database, long unusedShopAreaId,
                                            double x, double y, int order) {
        ContentValues values = new ContentValues();
        values.put("_unused_shop_area_id", unusedShopAreaId);
        values.put("_coordinate_x", x);
        values.put("__coordinate_y", y);
        values.put("_order", order);
        database.insert("unused_shop_area_corners", null, values);
    }
}
