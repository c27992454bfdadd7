/*
 * Writes each image URL it is given, unchanged, as one row of about_supercard_images.
 */
package lt.cyvania.ozas.network.UpdateWorkers.DatabaseProcessors;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import lt.weltatra.android.utils.database.DatabaseProcessor;

import org.json.JSONException;

public class AboutSupercardImagesProcessor extends DatabaseProcessor<String>
{
    public AboutSupercardImagesProcessor(SQLiteDatabase database)
    {
        super(database);
    }

    @Override
    protected void process(SQLiteDatabase database, String imageUrl) throws JSONException
    {
        // A new ContentValues per call means one insert per URL, so a URL sent twice is inserted
        // twice, as far as the table's schema allows.
        ContentValues imageValues = new ContentValues();
        imageValues.put("_image_url", imageUrl);

        database.insert("about_supercard_images", null, imageValues);
    }
}
