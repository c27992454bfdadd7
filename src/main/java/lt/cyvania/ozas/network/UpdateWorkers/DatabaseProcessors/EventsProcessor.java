/*
 * Saves one event from JSON. The main row goes into event, then its image URLs, date periods and
 * shop IDs go into event_images, event_periods and event_shop_ids, keyed by the event's ID. The
 * main fields are all read before the insert, so a bad one throws and nothing is written. Each
 * child array is parsed in its own try block, so a failure there is logged, the rows already
 * written stay, and the next array is still tried.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import lt.cyvania.ozas.helpers.ImageSizeHelper;
import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsProcessor extends DatabaseProcessor<JSONObject>
{
	private static final String TAG = EventsProcessor.class.getSimpleName();

	public EventsProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

	@Override
    protected void process(final SQLiteDatabase database, final JSONObject eventObject) throws JSONException
	{
		final ContentValues eventValues = new ContentValues();
		// A missing or wrongly typed field among these six throws JSONException out of process
		// before insert.
		eventValues.put("_id", eventObject.getLong("id"));
		eventValues.put("_name", eventObject.getString("name"));
		eventValues.put("_text", eventObject.getString("text"));
		eventValues.put("_like_url", eventObject.getString("like_url"));
		eventValues.put("_share_url", eventObject.getString("share_url"));
		eventValues.put("_parent_event_id", eventObject.getString("parent_event_id"));

		database.insert("event", null, eventValues);

		// The ID is read back from the ContentValues, so every child row uses the same ID as the
		// main row.
		final long eventId = eventValues.getAsLong("_id");

		try
		{
			final JSONArray imageUrlsArray = eventObject.getJSONArray("image_urls");
			final int length = imageUrlsArray.length();
			for (int index = 0; index != length; index++)
			{
				final String imageUrl = imageUrlsArray.getString(index);

				insertEventImage(database, eventId, imageUrl);
			}
		}
		catch (final JSONException exception)
		{
			// A missing image_urls key also lands here, and URLs inserted before the failure stay.
			Log.e(TAG, "Failed parsing event(ID=" + eventId + ") images: " + exception.getMessage());
		}

		try
		{
			final JSONArray periodsArray = eventObject.getJSONArray("periods");
			final int length = periodsArray.length();
			for (int index = 0; index != length; index++)
			{
				final JSONObject periodObject = periodsArray.getJSONObject(index);
				// Both keys must be present in every period. If the second of three periods lacks
				// end_datetime, the first period row stays, the other two are skipped, and shop
				// IDs are still processed.
				final String startDatetime = periodObject.getString("start_datetime");
				final String endDatetime = periodObject.getString("end_datetime");

				insertEventPeriod(database, eventId, startDatetime, endDatetime);
			}
		}
		catch (final JSONException exception)
		{
			Log.e(TAG, "Failed parsing event(ID=" + eventId + ") periods: " + exception.getMessage());
		}

		try
		{
			final JSONArray shopIdsArray = eventObject.getJSONArray("shop_ids");
			final int length = shopIdsArray.length();
			for (int index = 0; index != length; index++)
			{
				// getLong also accepts numeric strings, and an entry that is neither ends the loop
				// through the catch below.
				final long shopId = shopIdsArray.getLong(index);

				insertEventShopId(database, eventId, shopId);
			}
		}
		catch (final JSONException exception)
		{
			Log.e(TAG, "Failed parsing event(ID=" + eventId + ") shop IDs: " + exception.getMessage());
		}
	}

	private static void insertEventImage(final SQLiteDatabase database, final long eventId, final String imageUrl)
	{
		final ContentValues eventImageValues = new ContentValues();
		eventImageValues.put("_event_id", eventId);
		eventImageValues.put("_image_url", addImageUrlArguments(imageUrl));
		database.insert("event_images", null, eventImageValues);
	}

	private static void insertEventPeriod(final SQLiteDatabase database, final long eventId,
		final String startDatetime, final String endDatetime)
	{
		final ContentValues eventPeriodValues = new ContentValues();
		eventPeriodValues.put("_event_id", eventId);
		eventPeriodValues.put("_start_datetime", startDatetime);
		eventPeriodValues.put("_end_datetime", endDatetime);

		database.insert("event_periods", null, eventPeriodValues);
	}

	private static void insertEventShopId(final SQLiteDatabase database, final long eventId, final long shopId)
	{
		final ContentValues eventShopIdValues = new ContentValues();
		eventShopIdValues.put("_event_id", eventId);
		eventShopIdValues.put("_shop_id", shopId);

		database.insert("event_shop_ids", null, eventShopIdValues);
	}

	/**
	 * The stored URL is whatever ImageSizeHelper.addUrlArguments returns for the raw URL and the
	 * helper singleton's eventImage value.
	 */
	private static String addImageUrlArguments(final String imageUrl)
	{
		return ImageSizeHelper.addUrlArguments(imageUrl, ImageSizeHelper.getInstance().eventImage);
	}
}
