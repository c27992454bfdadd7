/*
 * Saves one news item from JSON. The main row goes into news, then its image URLs and shop IDs go
 * into news_images and news_shop_ids, keyed by the news ID. The first entry of the section array
 * picks the section, and section 1 is used when the array is empty. Fields for the main row throw
 * before any write, while each child array is parsed in its own try block, so a failure there is
 * logged and the rest stays intact.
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

public class NewsProcessor extends DatabaseProcessor<JSONObject>
{
	private static final String TAG = NewsProcessor.class.getSimpleName();

	/**
	 * Section ID used when the section array is present but empty.
	 */
	private static final int DEFAULT_SECTION = 1;

	public NewsProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

    @Override
    protected void process(final SQLiteDatabase database, final JSONObject newsObject) throws JSONException
	{
		final ContentValues newsValues = new ContentValues();
		newsValues.put("_id", newsObject.getLong("id"));
		newsValues.put("_name", newsObject.getString("name"));
		newsValues.put("_text", newsObject.getString("text"));
		newsValues.put("_like_url", newsObject.getString("like_url"));
		newsValues.put("_share_url", newsObject.getString("share_url"));
		newsValues.put("_datetime", newsObject.getString("datetime"));
		// getJSONArray throws if section is missing or is not an array. This happens before
		// insert, so such a news item is not stored at all. An empty array is not an error.
		newsValues.put("_section_id", getFirstValue(newsObject.getJSONArray("section"), DEFAULT_SECTION));

		database.insert("news", null, newsValues);

		final long newsId = newsValues.getAsLong("_id");

		try
		{
			final JSONArray imageUrlsArray = newsObject.getJSONArray("image_urls");
			final int length = imageUrlsArray.length();
			for (int index = 0; index != length; index++)
			{
				final String imageUrl = imageUrlsArray.getString(index);

				insertNewsImage(database, newsId, imageUrl);
			}
		}
		catch (final JSONException exception)
		{
			// Images inserted before the failure stay, and shop IDs are still processed.
			Log.e(TAG, "Failed parsing news(ID=" + newsId + ") images: " + exception.getMessage() + ".");
		}

		try
		{
			final JSONArray shopIdsArray = newsObject.getJSONArray("shop_ids");
			final int length = shopIdsArray.length();
			for (int index = 0; index != length; index++)
			{
				final long shopId = shopIdsArray.getLong(index);

				insertNewsShopId(database, newsId, shopId);
			}
		}
		catch (final JSONException exception)
		{
			Log.e(TAG, "Failed parsing news(ID=" + newsId + ") shop IDs: " + exception.getMessage() + ".");
		}
	}

	/**
	 * For [4, 7] this returns 4 and for [] it returns defaultValue. A first entry that is not
	 * numeric throws.
	 */
	private static int getFirstValue(final JSONArray array, final int defaultValue) throws JSONException
	{
		return array.length() == 0 ? defaultValue : array.getInt(0);
	}

	private static void insertNewsImage(final SQLiteDatabase database, final long newsId, final String imageUrl)
	{
		final ContentValues newsImageValues = new ContentValues();
		newsImageValues.put("_news_id", newsId);
		newsImageValues.put("_image_url", addImageUrlArguments(imageUrl));
		database.insert("news_images", null, newsImageValues);
	}

	private static void insertNewsShopId(final SQLiteDatabase database, final long newsId, final long shopId)
	{
		final ContentValues newsShopIdValues = new ContentValues();
		newsShopIdValues.put("_news_id", newsId);
		newsShopIdValues.put("_shop_id", shopId);

		database.insert("news_shop_ids", null, newsShopIdValues);
	}

	private static String addImageUrlArguments(final String imageUrl)
	{
		return ImageSizeHelper.addUrlArguments(imageUrl, ImageSizeHelper.getInstance().newsImage);
	}
}
