/*
 * Lists the contact entries stored for one shop. It runs the same query as Shops.loadContacts and
 * returns an empty array when there are none.
 */
package lt.cyvania.ozas.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public abstract class ShopContacts {
    public static String[] loadContacts(long shopId, SQLiteDatabase database) {
        String table = "shop_contacts";
        String[] columns = { "_contact" };
        String selection = "_shop_id=?";
        String[] selectionArgs = { Long.toString(shopId) };

        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);
        try {
            List<String> result = new LinkedList<>();
            for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
                // Column 0 is _contact, the only column requested.
                result.add(cursor.getString(0));
            }

            return result.toArray(new String[result.size()]);

        } finally {
            cursor.close();
        }
    }
}
