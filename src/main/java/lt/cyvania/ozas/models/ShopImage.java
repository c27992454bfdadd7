/*
 * Reads the image URLs of a shop from shop_images, one object per row, and writes the inherited
 * mUrl field directly.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class ShopImage extends Image {

    private static final String TABLE = "shop_images";

    /**
     * A single shared instance made by the private no-argument constructor, with shop id -1; it is
     * built without any row.
     */
    public static final ShopImage EMPTY = new ShopImage();

    private static final String[] COLUMNS = new String[] {
            "_shop_id",
            "_image_url"
    };

    /**
     * Returns an empty array, not null, when the shop has no images. No sort order is requested.
     */
    public static ShopImage[] load(SQLiteDatabase db, long shopId) {
        final String selection = "_shop_id=?";
        final String[] selectionArgs = new String[] { Long.toString(shopId) };
        Cursor c = db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null);
        try {
            List<ShopImage> list = new LinkedList<>();
            for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
                list.add(new ShopImage(c));
            }
            return list.toArray(new ShopImage[list.size()]);
        }
        finally {
            c.close();
        }
    }

    private long mShopId;

    private ShopImage(Cursor c) {
        mShopId = c.getLong(c.getColumnIndexOrThrow("_shop_id"));
        mUrl = c.getString(c.getColumnIndexOrThrow("_image_url"));
    }

    private ShopImage() {
        super();
        mShopId = -1;
        mUrl = "";
    }

    public long getShopId() {
        return mShopId;
    }

    public void setShopId(long shopId) {
        mShopId = shopId;
    }
}
