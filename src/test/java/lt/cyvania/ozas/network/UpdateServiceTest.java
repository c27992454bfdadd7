/*
 * Checks that a data update fills the database of every supported language and that a second
 * update changes nothing. After the first update it waits for two files in the private svg
 * directory. It then records the row count of each listed table and each language's last update
 * timestamp. The second update must reproduce both exactly, and one shop name is also checked in
 * the Lithuanian data.
 */
package lt.cyvania.ozas.network;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import apphost.AppHost;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.database.DataUpdates;
import lt.cyvania.ozas.models.Language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * Tables that must hold rows in every language after an update; the same list is counted again
     * after the second run.
     */
    private static final String[] TABLES = {
            "flipboard_items", "shop_categories", "shops", "shop_corners", "unused_shop_areas",
            "news", "news_shop_ids", "promotions", "event", "event_periods", "floors",
            "map_objects", "nodes", "edges", "map_comments", "movies", "movie_times",
            "restaurants_ids", "xplanet_shops_ids", "multikino_shops_ids", "about_ozas",
            "about_supercard"};

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void updateFillsEveryLanguagesDatabaseAndASecondRunChangesNothing() throws Exception {
        AppHost.updateData();
        File svgDirectory = mContext.getDir("svg", Context.MODE_PRIVATE);
        // The SVG files can arrive after updateData returns, so the test idles until the directory
        // lists two entries.
        AppHost.idleUntil(() -> svgDirectory.list().length == 2, 10000);

        Map<String, Long> counts = new LinkedHashMap<>();
        long[] stamps = new long[Language.SUPPORTED_LANGUAGES.length];
        for (int i = 0; i < stamps.length; i++) {
            SQLiteDatabase database = database(Language.SUPPORTED_LANGUAGES[i]);
            for (String table : TABLES) {
                long count = DatabaseUtils.queryNumEntries(database, table);
                assertTrue(table + " is empty", count > 0);
                // Keys join language and table, as in lt.shops, so one map holds the counts for
                // all languages.
                counts.put(Language.SUPPORTED_LANGUAGES[i] + "." + table, count);
            }
            stamps[i] = DataUpdates.getLastTimestamp(database);
        }
        assertEquals("Žingsnis", DatabaseUtils.stringForQuery(database("lt"),
                "SELECT _name FROM shops WHERE _id = 101", null));

        AppHost.updateData();
        for (int i = 0; i < stamps.length; i++) {
            String language = Language.SUPPORTED_LANGUAGES[i];
            // An unchanged timestamp shows the second run stored no new update, and equal counts
            // show no rows were duplicated or dropped.
            assertEquals(stamps[i], DataUpdates.getLastTimestamp(database(language)));
            for (String table : TABLES) {
                assertEquals(counts.get(language + "." + table),
                        Long.valueOf(DatabaseUtils.queryNumEntries(database(language), table)));
            }
        }
    }

    private SQLiteDatabase database(String language) {
        // Each call fetches the database for that language through DatabaseHelper.getInstance.
        return DatabaseHelper.getInstance(mContext, language).getReadableDatabase();
    }
}
