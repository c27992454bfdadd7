/*
 * Loads the contact strings attached to a shop from shop_contacts, one object per row keyed by
 * _shop_id. load is package-private and is called from Shop.loadContacts, which wraps the returned
 * array in a list.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class ShopContact {

    private static final String TABLE = "shop_contacts";

    private static final String[] COLUMNS = new String[] {
            "_shop_id",
            "_contact"
    };

    /**
     * Returns an empty array, never null, when the shop has no contacts. No orderBy is given, so
     * the array follows whatever order the query yields.
     */
    static ShopContact[] load(SQLiteDatabase db, long shopId) {
        final String selection = "_shop_id=?";
        final String[] selectionArgs = new String[] { Long.toString(shopId) };
        Cursor c = db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null);
        try {
            List<ShopContact> list = new LinkedList<>();
            for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
                list.add(new ShopContact(c));
            }
            return list.toArray(new ShopContact[list.size()]);
        }
        finally {
            c.close();
        }
    }

    private long mShopId;
    private String mContact;

    private ShopContact(Cursor c) {
        mShopId = c.getLong(c.getColumnIndexOrThrow("_shop_id"));
        mContact = c.getString(c.getColumnIndexOrThrow("_contact"));
    }

    public long getShopId() {
        return mShopId;
    }

    public void setShopId(long shopId) {
        mShopId = shopId;
    }

    public String getContact() {
        return mContact;
    }

    public void setContact(String contact) {
        mContact = contact;
    }
}
