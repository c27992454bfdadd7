/*
 * Maps one movie JSON object to a row of the movies table, copying eleven fields. The cover URL is
 * first passed through ImageSizeHelper with the movieCover value.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.cyvania.ozas.helpers.ImageSizeHelper;
import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class MoviesProcessor extends DatabaseProcessor<JSONObject>
{
	public MoviesProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

    @Override
    protected void process(final SQLiteDatabase database, final JSONObject movieObject) throws JSONException
	{
		final ContentValues movieValues = new ContentValues();
		// Every field is read with a getter that throws, so one missing key stops this movie
		// before insert and no row is written.
		movieValues.put("_id", movieObject.getLong("id"));
		movieValues.put("_name", movieObject.getString("name"));
		movieValues.put("_description", movieObject.getString("description"));
		movieValues.put("_cover_url", addUrlArguments(movieObject.getString("cover_url")));
		movieValues.put("_youtube_id", movieObject.getString("youtube_id"));
		// rating and duration must be numeric. getInt truncates fractions, so a rating of 7.5 is
		// stored as 7.
		movieValues.put("_rating", movieObject.getInt("rating"));
		movieValues.put("_duration", movieObject.getInt("duration"));
		movieValues.put("_genre", movieObject.getString("genre"));
		movieValues.put("_director", movieObject.getString("director"));
		movieValues.put("_actors", movieObject.getString("actors"));
		movieValues.put("_country", movieObject.getString("country"));

		database.insert("movies", null, movieValues);
	}

	/**
	 * Returns whatever ImageSizeHelper.addUrlArguments gives for the cover URL and the singleton's
	 * movieCover value.
	 */
	private static String addUrlArguments(final String coverUrl)
	{
		return ImageSizeHelper.addUrlArguments(coverUrl, ImageSizeHelper.getInstance().movieCover);
	}
}
