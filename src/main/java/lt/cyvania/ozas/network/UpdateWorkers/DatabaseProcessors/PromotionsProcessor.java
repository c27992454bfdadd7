/*
 * Saves one promotion from JSON. The main row goes into promotions, then image URLs into
 * promotion_images and shop IDs into promotion_shop_ids, both keyed by the promotion ID. The main
 * fields, including the super-card flag, must all parse before the insert runs. Each child array
 * is handled in its own try block, so a failure in one is logged and the rows already written
 * stay. Image URLs get arguments from ImageSizeHelper's promotionImage value before they are
 * stored.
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

public class PromotionsProcessor extends DatabaseProcessor<JSONObject>
{
	private static final String TAG = PromotionsProcessor.class.getSimpleName();

	public PromotionsProcessor(final SQLiteDatabase database)
	{
		super(database);
	}

    @Override
    protected void process(final SQLiteDatabase database, final JSONObject promotionObject) throws JSONException
	{
		final ContentValues promotionValues = new ContentValues();
		promotionValues.put("_id", promotionObject.getLong("id"));
		promotionValues.put("_name", promotionObject.getString("name"));
		promotionValues.put("_text", promotionObject.getString("text"));
		promotionValues.put("_start_date", promotionObject.getString("start_date"));
		promotionValues.put("_end_date", promotionObject.getString("end_date"));
		promotionValues.put("_like_url", promotionObject.getString("like_url"));
		promotionValues.put("_share_url", promotionObject.getString("share_url"));
		// SQLite has no boolean type, so the flag is stored as 1 or 0. getBoolean also accepts the
		// strings "true" and "false" in any case and throws on anything else.
		promotionValues.put("_requires_super_card", promotionObject.getBoolean("requires_super_card") ? 1 : 0);

		database.insert("promotions", null, promotionValues);

		// The ID is read back from the ContentValues, so the child rows use the same ID as the
		// main row even if that insert was rejected.
		final long promotionId = promotionValues.getAsLong("_id");

		try
		{
			final JSONArray imageUrlsArray = promotionObject.getJSONArray("image_urls");
			final int length = imageUrlsArray.length();
			for (int index = 0; index != length; index++)
			{
				final String imageUrl = imageUrlsArray.getString(index);

				insertPromotionImage(database, promotionId, imageUrl);
			}
		}
		catch (final JSONException exception)
		{
			// A missing image_urls key also ends up here, and shop IDs are still processed
			// afterwards.
			Log.e(TAG, "Failed parsing promotion(ID=" + promotionId + ") images: " + exception.getMessage());
		}

		try
		{
			final JSONArray shopIdsArray = promotionObject.getJSONArray("shop_ids");
			final int length = shopIdsArray.length();
			for (int index = 0; index != length; index++)
			{
				final long shopId = shopIdsArray.getLong(index);

				insertPromotionShopId(database, promotionId, shopId);
			}
		}
		catch (final JSONException exception)
		{
			Log.e(TAG, "Failed parsing promotion(ID=" + promotionId + ") shop ids: " + exception.getMessage());
		}
	}

	private void insertPromotionImage(final SQLiteDatabase database, final long promotionId, final String imageUrl)
	{
		final ContentValues promotionImageValues = new ContentValues();
		promotionImageValues.put("_promotion_id", promotionId);
		promotionImageValues.put("_image_url", addImageUrlArguments(imageUrl));
		database.insert("promotion_images", null, promotionImageValues);
	}

	private void insertPromotionShopId(final SQLiteDatabase database, final long promotionId, final long shopId)
	{
		final ContentValues promotionShopIdValues = new ContentValues();
		promotionShopIdValues.put("_promotion_id", promotionId);
		promotionShopIdValues.put("_shop_id", shopId);
		database.insert("promotion_shop_ids", null, promotionShopIdValues);
	}

	/**
	 * Returns what ImageSizeHelper.addUrlArguments gives for the URL and the singleton's
	 * promotionImage value.
	 */
	private static String addImageUrlArguments(final String imageUrl)
	{
		return ImageSizeHelper.addUrlArguments(imageUrl, ImageSizeHelper.getInstance().promotionImage);
	}
}
