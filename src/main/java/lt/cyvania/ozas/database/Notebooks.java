/*
 * Deletes the notebook row with the given id. The notebook_checks rows are left untouched.
 */
package lt.cyvania.ozas.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class Notebooks {
    public static void delete(long id, SQLiteDatabase database) {
        String table = "notebooks";
        String whereClause = "_id=?";
        String[] whereArgs = { Long.toString(id) };

        database.delete(table, whereClause, whereArgs);
    }
}
