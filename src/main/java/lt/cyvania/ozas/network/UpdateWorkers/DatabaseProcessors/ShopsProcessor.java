/*
 * Turns one shop JSON object into a row in the shops table plus its shop_images, shop_contacts and
 * shop_corners rows, all keyed by the shop's id. process writes the shop row first and then each
 * child list, so child rows carry the id just inserted. Required shop fields are read with
 * throwing getters, so a missing one ends process with a JSONException before anything is
 * inserted. Position, images, contacts and corners are each parsed in their own try block and only
 * logged on failure. Image and logo URLs get size arguments from the shared ImageSizeHelper
 * instance.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import lt.cyvania.ozas.helpers.ImageSizeHelper;
import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsProcessor extends DatabaseProcessor<JSONObject> {

    private static final String TAG = ShopsProcessor.class.getSimpleName();

    public ShopsProcessor(SQLiteDatabase database) {
        super(database);
    }

    @Override
    protected void process(SQLiteDatabase database, JSONObject object) throws JSONException {
        // Insert shop itself into database.
        ContentValues shopValues = new ContentValues();
        // These getters throw on a missing key or wrong type, so process exits with no shop row
        // written.
        shopValues.put("_id", object.getLong("id"));
        shopValues.put("_parent_id", object.getLong("parent_id"));
        shopValues.put("_name", object.getString("name"));
        shopValues.put("_logo_url", addLogoUrlArguments(object.getString("logo_url")));
        shopValues.put("_description", object.getString("description"));
        shopValues.put("_category_id", object.getLong("category_id"));
        shopValues.put("_working_hours", object.getString("working_hours"));
        // Keywords are stored in lower case, e.g. "Shoes, Kids" becomes "shoes, kids".
        shopValues.put("_keywords", object.getString("keywords").toLowerCase());
        shopValues.put("_like_url", object.getString("like_url"));
        shopValues.put("_share_url", object.getString("share_url"));
        shopValues.put("_node_id", object.getLong("node_id"));
        // The boolean is stored as the integer 1 or 0.
        shopValues.put("_is_favourite", object.getBoolean("is_favourite") ? 1 : 0);
        // A missing key and a JSON null both store SQL NULL rather than the text "null".
        shopValues.put("_supercard_discount", object.isNull("supercard_discount") ? null : object.getString("supercard_discount"));
        // Position is optional; if its object is malformed the error is only logged and the shop
        // is still inserted, possibly with floor_id set but not both coordinates.
        if (!object.isNull("position")) {
            try {
                JSONObject shopPosition = object.getJSONObject("position");
                shopValues.put("_floor_id", shopPosition.getLong("floor_id"));
                shopValues.put("_position_coordinate_x", shopPosition.getDouble("coordinate_x"));
                shopValues.put("_position_coordinate_y", shopPosition.getDouble("coordinate_y"));
            } catch (JSONException e) {
                Log.e(TAG, "JSONException parsing shop position: " + e.getMessage());
            }
        }
        database.insert("shops", null, shopValues);

        // Same value as the JSON id; every child row below references it.
        long shopId = shopValues.getAsLong("_id");

        // Insert shop images into database.
        try {
            // Each child list has its own try, so a bad images array still lets contacts and
            // corners be stored; rows inserted before a failing element stay.
            JSONArray array = object.getJSONArray("image_urls");
            for (int i = 0, count = array.length(); i != count; ++i) {
                insertShopImage(database, shopId, array.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed parsing shop(ID=" + shopId + ") images: " + e.getMessage());
        }

        // Insert shop contacts into database.
        try {
            JSONArray array = object.getJSONArray("contacts");
            for (int i = 0, count = array.length(); i != count; ++i) {
                insertShopContact(database, shopId, array.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed parsing shop(ID=" + shopId + ") contacts: " + e.getMessage());
        }

        // Insert shop corners into database.
        try {
            JSONArray array = object.getJSONArray("corners");
            for (int i = 0, count = array.length(); i != count; ++i) {
                JSONObject corner = array.getJSONObject(i);
                // The array index becomes the corner's order, so the second corner is stored with
                // order 1.
                insertShopCorner(database, shopId, corner.getDouble("coordinate_x"),
                        corner.getDouble("coordinate_y"), i);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed parsing shop(ID=" + shopId + ") corners: " + e.getMessage());
        }
    }

    private void insertShopImage(SQLiteDatabase database, long shopId, String imageUrl) {
        ContentValues values = new ContentValues();
        values.put("_shop_id", shopId);
        values.put("_image_url", addImageUrlArguments(imageUrl));
        database.insert("shop_images", null, values);
    }

    private void insertShopContact(SQLiteDatabase database, long shopId, String contact) {
        // Null, empty and whitespace-only contacts such as "  " produce no row; other contacts are
        // stored untrimmed.
        if (contact == null || contact.trim().isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_shop_id", shopId);
        values.put("_contact", contact);
        database.insert("shop_contacts", null, values);
    }

    private void insertShopCorner(SQLiteDatabase database, long shopId, double x, double y, int order) {
        ContentValues values = new ContentValues();
        values.put("_shop_id", shopId);
        values.put("_coordinate_x", x);
        values.put("__coordinate_y", y);
        values.put("_order", order);
        database.insert("shop_corners", null, values);
    }

    /**
     * shopLogo and shopImage are size settings of the shared helper that UpdateService.onCreate
     * obtains with a context.
     */
    private static String addLogoUrlArguments(String url) {
        return ImageSizeHelper.addUrlArguments(url,
                ImageSizeHelper.getInstance().shopLogo);
    }

    private static String addImageUrlArguments(String url) {
        return ImageSizeHelper.addUrlArguments(url,
                ImageSizeHelper.getInstance().shopImage);
    }
}
