/*
 * Holds a catalogue item (id, title, price, image URL, shop id) that arrives as JSON and is cached
 * in a local SQLite table. The JSON constructor builds items from server data, insert writes one
 * row, and the loadAll overloads read every row back through a cursor-based constructor. Key names
 * differ by source: the JSON "name" key and the "_name" column both fill the title.
 */
package lt.cyvania.ozas.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flipboard item model.
 */
public class FlipboardItem {
    private static final String TABLE = "flipboard_items";

    /**
     * Columns read by loadAll; values are looked up by name, so their order here does not matter.
     */
    private static final String[] COLUMNS = {
        "_id",
        "_name",
        "_image_url",
        "_price",
        "_shop_id"
    };

    public static List<FlipboardItem> loadAll(final Context context) {
        final SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Holds a reference during the read so the shared database is not closed mid-query;
        // releasing in finally keeps the count balanced if the query throws.
        database.acquireReference();

        try {
            return loadAll(database);
        } finally {
            database.releaseReference();
        }
    }

    public static List<FlipboardItem> loadAll(final SQLiteDatabase database) {
        // No selection or order clause, so every row comes back in the order SQLite returns it.
        final Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null);
        List<FlipboardItem> result;

        try {
            result = new ArrayList<>();

            boolean hasValue = cursor.moveToFirst();

            while (hasValue) {
                result.add(new FlipboardItem(cursor));

                hasValue = cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Every key is required: a missing key, or a value that can't be read as the requested type,
     * throws JSONException and no item is built.
     */
    public FlipboardItem(final JSONObject data) throws JSONException {
        mId = data.getLong("id");
        mTitle = data.getString("name");
        mPrice = data.getInt("price");
        mImageUrl = data.getString("image_url");
        mShopId = data.getLong("shop_id");
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getPrice() {
        return mPrice;
    }

    public void setPrice(int price) {
        this.mPrice = price;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public long getShopId() {
        return mShopId;
    }

    public void setShopId(long shopId) {
        this.mShopId = shopId;
    }

    public void insert(final SQLiteDatabase database) {
        // The values come from toContentValues, whose keys match the COLUMNS names.
        database.insert(TABLE, null, toContentValues());
    }

    private ContentValues toContentValues() {
        final ContentValues values = new ContentValues();

        values.put("_id", mId);
        values.put("_name", mTitle);
        values.put("_price", mPrice);
        values.put("_image_url", mImageUrl);
        values.put("_shop_id", mShopId);

        return values;
    }

    private FlipboardItem(final Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        mTitle = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
        mPrice = cursor.getInt(cursor.getColumnIndexOrThrow("_price"));
        mImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("_image_url"));
        mShopId = cursor.getLong(cursor.getColumnIndexOrThrow("_shop_id"));
    }

    /**
     * Both constructors assign every field, so these defaults are never observed.
     */
    private long mId = -1;
    private String mTitle = null;
    private int mPrice = 0;
    private String mImageUrl = null;
    private long mShopId = -1;
}
