/*
 * Reads shop display data by shop id: the logo URL from the shops table, and the image URLs and
 * contact entries from their own tables. Each list method returns an empty array when nothing
 * matches.
 */
package lt.cyvania.ozas.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public abstract class Shops {
    public static String loadLogo(long shopId, SQLiteDatabase database) {
        String table = "shops";
        String[] columns = { "_logo_url" };
        String selection = "_id=?";
        String[] selectionArgs = { Long.toString(shopId) };

        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);

        try {
            // The result is null both when no shop has this id and when the stored logo is NULL.
            return (cursor.moveToFirst()) ? cursor.getString(
                    cursor.getColumnIndexOrThrow("_logo_url")) : null;

        } finally {
            cursor.close();
        }
    }

    public static String[] loadImageUrls(long shopId, SQLiteDatabase database) {
        List<String> result = new LinkedList<>();

        String table = "shop_images";
        String[] columns = { "_image_url" };
        String selection = "_shop_id=?";
        String[] selectionArgs = { Long.toString(shopId) };

        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);
        try {
            // No ORDER BY is used, so the URLs are returned in whatever order SQLite gives.
            for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }

            return result.toArray(new String[result.size()]);

        } finally {
            cursor.close();
        }
    }

    public static String[] loadContacts(long shopId, SQLiteDatabase database) {
        List<String> result = new LinkedList<>();

        String table = "shop_contacts";
        String[] columns = { "_contact" };
        String selection = "_shop_id=?";
        String[] selectionArgs = { Long.toString(shopId) };

        // This is the same query as ShopContacts.loadContacts, run on the same table and column.
        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);
        try {
            for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }

            return result.toArray(new String[result.size()]);

        } finally {
            cursor.close();
        }
    }
}
