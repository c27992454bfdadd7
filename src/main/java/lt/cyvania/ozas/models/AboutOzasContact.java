/*
 * Reads every row of the about_ozas_contacts table into a list of contact strings. The Context
 * overload borrows the shared database from DatabaseHelper and holds a reference while it
 * delegates to the SQLiteDatabase overload, which does the query.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

public class AboutOzasContact {
	private static final String TABLE = "about_ozas_contacts";
	private static final String COLUMNS[] = new String[]{"_contact"};

	private String mContact;

	public static List<AboutOzasContact> load(Context context) {
		List<AboutOzasContact> result = null;

		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		database.acquireReference();

		try {
			result = load(database);
		} finally {
			database.releaseReference();
		}

		return result;
	}

	/**
	 * Returns an empty list, not null, when the table has no rows. No ordering is requested, so
	 * the list order is whatever SQLite returns.
	 */
	public static List<AboutOzasContact> load(SQLiteDatabase database) {
		List<AboutOzasContact> result = null;
		Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null);
		try {
			result = new ArrayList<AboutOzasContact>();
			for (boolean found = cursor.moveToFirst(); found; found = cursor.moveToNext()) {
				result.add(new AboutOzasContact(cursor));
			}

		} finally {
			cursor.close();
		}

		return result;
	}

	private AboutOzasContact(Cursor cursor) {
		mContact = cursor.getString(cursor.getColumnIndexOrThrow("_contact"));
	}

	public String getContact() {
		return mContact;
	}
}
