/*
 * Records checked notebook items as rows of notebook id and item text. Checking inserts a row,
 * unchecking deletes the matching rows, and queries test for or list those rows.
 */
package lt.cyvania.ozas.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class NotebookChecks {
    public static void checkItem(long notebookId, String itemText, SQLiteDatabase database) {
        String table = "notebook_checks";
        ContentValues itemValues = new ContentValues();
        itemValues.put("_notebook_id", notebookId);
        itemValues.put("_text", itemText);

        // No duplicate check is made, so checking the same item twice stores two rows.
        database.insert(table, null, itemValues);
    }

    public static void uncheckItem(long notebookId, String itemText, SQLiteDatabase database) {
        String table = "notebook_checks";
        String whereClause = "_notebook_id=? AND _text=?";
        String[] whereArgs = { Long.toString(notebookId), itemText };

        // Deletes every row with that id and text, so an item checked twice is fully unchecked by
        // one call.
        database.delete(table, whereClause, whereArgs);
    }

    public static boolean isChecked(long notebookId, String itemText, SQLiteDatabase database) {
        String table = "notebook_checks";
        String[] columns = { "_notebook_id" };
        String selection = "_notebook_id=? AND _text=?";
        String[] selectionArgs = { Long.toString(notebookId), itemText };

        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);

        try {
            // True if at least one matching row exists.
            return cursor.moveToFirst();

        } finally {
            cursor.close();
        }
    }

    public static String[] getCheckedItems(long notebookId, SQLiteDatabase database) {
        String table = "notebook_checks";
        String[] columns = { "_text" };
        String selection = "_notebook_id=?";
        String[] selectionArgs = { Long.toString(notebookId) };
        // Grouping by text returns each checked item once, even when it was stored more than once.
        String groupBy = "_text";

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, null, null);

        try {
            List<String> result = new LinkedList<>();
            for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
                result.add(cursor.getString(
                        cursor.getColumnIndexOrThrow("_text")));
            }

            return result.toArray(new String[result.size()]);

        } finally {
            cursor.close();
        }
    }

    public static void deleteAll(long notebookId, SQLiteDatabase database) {
        String table = "notebook_checks";
        String whereClause = "_notebook_id=?";
        String[] whereArgs = { Long.toString(notebookId) };

        // Removes all check rows for the notebook.
        database.delete(table, whereClause, whereArgs);
    }
}
