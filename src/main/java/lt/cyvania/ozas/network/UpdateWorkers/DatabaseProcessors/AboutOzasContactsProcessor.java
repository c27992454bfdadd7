/*
 * Stores each contact string it receives as one row of the about_ozas_contacts table, using the
 * database passed up to the DatabaseProcessor superclass.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;

public class AboutOzasContactsProcessor extends DatabaseProcessor<String>
{
	public AboutOzasContactsProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

	@Override
	protected void process(final SQLiteDatabase database, final String contact) throws JSONException
	{
		// Nothing here parses JSON, so the JSONException that process declares cannot come from
		// this body.
		final ContentValues contactValues = new ContentValues();
		contactValues.put("_contact", contact);

		database.insert("about_ozas_contacts", null, contactValues);
	}
}
