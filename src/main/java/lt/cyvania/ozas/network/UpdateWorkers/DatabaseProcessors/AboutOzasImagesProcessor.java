/*
 * Inserts each image URL it receives, unchanged, as one row of about_ozas_images. Unlike the
 * event, news and promotion images, these URLs get no arguments from ImageSizeHelper.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;

public class AboutOzasImagesProcessor extends DatabaseProcessor<String>
{
    public AboutOzasImagesProcessor(SQLiteDatabase database)
    {
        super(database);
    }

    @Override
    protected void process(SQLiteDatabase database, String imageUrl) throws JSONException
    {
        // The URL is logged at error level on every call, including calls whose insert succeeds.
        Log.e(AboutOzasImagesProcessor.class.getSimpleName(), "process=" + imageUrl);
        ContentValues imageValues = new ContentValues();
        imageValues.put("_image_url", imageUrl);

        database.insert("about_ozas_images", null, imageValues);
    }
}
