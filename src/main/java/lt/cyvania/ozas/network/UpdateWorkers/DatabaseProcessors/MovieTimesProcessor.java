/*
 * Stores one showtime record per call as a row of movie_times: a movie ID, a date and that date's
 * times.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieTimesProcessor extends DatabaseProcessor<JSONObject>
{
	public MovieTimesProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

    @Override
    protected void process(final SQLiteDatabase database, final JSONObject movieTimeObject) throws JSONException
	{
		final ContentValues movieTimeValues = new ContentValues();
		movieTimeValues.put("_movie_id", movieTimeObject.getLong("movie_id"));
		movieTimeValues.put("_date", movieTimeObject.getString("date"));
		// The times value is kept as one text column, not split into rows. getString turns a
		// non-string value into its text form.
		movieTimeValues.put("_times", movieTimeObject.getString("times"));

		database.insert("movie_times", null, movieTimeValues);
	}
}
