/*
 * Looks up shop categories in both directions, from id to name and from name to id, and can also
 * list all category names.
 */
package lt.cyvania.ozas.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public abstract class ShopCategories {
    public static String loadName(long categoryId, SQLiteDatabase database) {
        String table = "shop_categories";
        String[] columns = { "_name" };
        String selection = "`_id`=?";
        String[] selectionArgs = { Long.toString(categoryId) };

        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);

        try {
            // Returns null when no category has that id.
            return (cursor.moveToFirst()) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static String[] loadNames(SQLiteDatabase database) {
        String table = "shop_categories";
        String[] columns = { "_name" };

        // No filter or ORDER BY is used, so every name is returned in the order SQLite gives.
        Cursor cursor = database.query(table, columns, null, null, null, null, null);

        try {
            List<String> names = new LinkedList<>();
            for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }

            return names.toArray(new String[names.size()]);

        } finally {
            cursor.close();
        }
    }

    public static long findId(String categoryName, SQLiteDatabase database) {
        String table = "shop_categories";
        String[] columns = { "_id" };
        // The match is exact and case-sensitive under SQLite's default collation. If several rows
        // share the name, the first one returned is used.
        String selection = "`_name`=?";
        String[] selectionArgs = { categoryName };

        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);

        try {
            // -1 signals that no category has this name.
            return (cursor.moveToFirst()) ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
