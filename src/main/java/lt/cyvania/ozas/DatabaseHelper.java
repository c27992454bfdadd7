/*
 * Creates and versions a per-language SQLite database and publishes its schema as string
 * constants. getInstance keeps one helper per language string in a static map, and the private
 * constructor turns that language into the database file name, so each language gets its own file
 * with the same tables. SQLiteOpenHelper calls onCreate on a new file, which runs the QUERY_CREATE
 * string of each nested table class, and onUpgrade on a file with a lower stored version, which
 * steps it up to VERSION one case at a time. The nested classes expose table and column names for
 * building queries, while their CREATE statements stay private to this helper.
 */
package lt.cyvania.ozas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import lt.cyvania.ozas.models.Language;

/**
 * Helpers can only be obtained through getInstance because the constructor is private; opening,
 * creating and upgrading the file happen lazily through the SQLiteOpenHelper callbacks below.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "ozas";
    /**
     * Stored in each database file; raising it makes onUpgrade run on files created earlier, and
     * every version between the old value and this one needs a case in onUpgrade or opening
     * throws.
     */
    private static final int VERSION = 2;
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Keyed by language string, including a possible null key, which HashMap permits. It is read
     * and written only inside the synchronized getInstance methods, which lock on the class, so
     * two first calls for one language build a single helper. Entries are never removed, so each
     * helper lives as long as this class.
     */
    private static Map<String, DatabaseHelper> sInstances = new HashMap<>();

    /**
     * Resolves the language at call time, so if Language.getCurrent returns a different value
     * later, later calls get a different helper and therefore a different database file.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        return getInstance(context, Language.getCurrent(context));
    }

    /**
     * Creates the helper lazily on the first request for a language and returns the cached one
     * afterwards. The context given on that first call is the one the helper keeps; contexts
     * passed on later calls for the same language are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context, String language) {
        if (!sInstances.containsKey(language)) {
            sInstances.put(language, new DatabaseHelper(context, language));
        }
        return sInstances.get(language);
    }

    private DatabaseHelper(Context context, String language) {
        // File name is the language plus an underscore before NAME, or NAME alone when language is
        // null; for example "lt" gives "lt_ozas" and null gives "ozas". The null factory means the
        // default cursor type is used.
        super(context, (language == null ? "" : language + "_") + NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a newly created file, never together with onUpgrade, so every table of the
        // current schema must be created here. None of the statements declare REFERENCES, so the
        // order below is not forced by foreign keys.
        db.execSQL(DataUpdates.QUERY_CREATE);
        db.execSQL(Notebooks.QUERY_CREATE);
        db.execSQL(NotebookChecks.QUERY_CREATE);
        db.execSQL(ShopCategories.QUERY_CREATE);
        db.execSQL(News.QUERY_CREATE);
        db.execSQL(NewsImages.QUERY_CREATE);
        // This table and EventShopIds are also created in upgradeV1; a schema change to either
        // must be made in both places so new and upgraded files end up alike.
        db.execSQL(NewsShopIds.QUERY_CREATE);
        db.execSQL(Shops.QUERY_CREATE);
        db.execSQL(ShopImages.QUERY_CREATE);
        db.execSQL(ShopContacts.QUERY_CREATE);
        db.execSQL(Events.QUERY_CREATE);
        db.execSQL(EventImages.QUERY_CREATE);
        db.execSQL(EventPeriods.QUERY_CREATE);
        db.execSQL(EventShopIds.QUERY_CREATE);
        db.execSQL(Promotions.QUERY_CREATE);
        db.execSQL(PromotionImages.QUERY_CREATE);
        db.execSQL(PromotionShopIds.QUERY_CREATE);
        db.execSQL(Floors.QUERY_CREATE);
        db.execSQL(MapObjects.QUERY_CREATE);
        db.execSQL(Nodes.QUERY_CREATE);
        db.execSQL(Edges.QUERY_CREATE);
        db.execSQL(MapComments.QUERY_CREATE);
        db.execSQL(ShopCorners.QUERY_CREATE);
        db.execSQL(FlipboardItems.QUERY_CREATE);
        db.execSQL(Movies.QUERY_CREATE);
        db.execSQL(MovieTimes.QUERY_CREATE);
        db.execSQL(RestaurantsIds.QUERY_CREATE);
        db.execSQL(XplanetShopIds.QUERY_CREATE);
        db.execSQL(MultikinoShopIds.QUERY_CREATE);
        db.execSQL(AboutOzas.QUERY_CREATE);
        db.execSQL(AboutOzasContacts.QUERY_CREATE);
        db.execSQL(AboutOzasImages.QUERY_CREATE);
        db.execSQL(AboutSupercard.QUERY_CREATE);
        db.execSQL(AboutSupercardImages.QUERY_CREATE);
        db.execSQL(UnusedShopAreas.QUERY_CREATE);
        db.execSQL(UnusedShopAreaCorners.QUERY_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step returns the version it reached and the loop repeats until newVersion. Example:
        // old 1, new 2 goes to case 1, upgradeV1 returns 2, and the loop ends after one pass.
        while (oldVersion < newVersion) {
            switch (oldVersion) {
                case 1:
                    oldVersion = upgradeV1(db);
                    break;
                default:
                    // Reached for any stored version with no case, for example a file at version 2
                    // if VERSION were raised to 3 without adding a case 2; the exception
                    // propagates out of opening the database.
                    throw new IllegalStateException("Invalid old version: " + oldVersion + ". New version: " + newVersion + ".");
            }
        }
    }

    /**
     * Plain CREATE TABLE without IF NOT EXISTS fails if the table is already there, so this step
     * relies on a version-1 file not having either table. The returned 2 is what moves the
     * onUpgrade loop forward.
     */
    private int upgradeV1(SQLiteDatabase db) {
        db.execSQL(NewsShopIds.QUERY_CREATE);
        db.execSQL(EventShopIds.QUERY_CREATE);
        return 2;
    }

    /**
     * AUTOINCREMENT lets SQLite assign ids and never reuse one after a delete; the timestamp is
     * kept as a plain INTEGER with no unit fixed by the schema.
     */
    public static class DataUpdates {
        public static final String TABLE = "data_updates";

        public static final String KEY_ID = "_id";
        public static final String KEY_TIMESTAMP = "_timestamp";

        /**
         * Backticks quote each identifier, and every column except the key is nullable; the same
         * pattern holds for all QUERY_CREATE strings below.
         */
        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "`" + KEY_TIMESTAMP + "` INTEGER)";
    }

    /**
     * AUTOINCREMENT keeps an id freed by a deleted notebook from being handed to a new one, which
     * matters because NotebookChecks rows point at notebooks by id value only.
     */
    public static class Notebooks {
        public static final String TABLE = "notebooks";

        public static final String KEY_ID = "_id";
        public static final String KEY_NAME = "_name";
        public static final String KEY_CONTENT = "_content";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "`" + KEY_NAME + "` TEXT," +
                "`" + KEY_CONTENT + "` TEXT)";
    }

    /**
     * No key and no foreign key: deleting a notebook leaves its check rows in place unless the
     * caller deletes rows with the matching notebook id as well.
     */
    public static class NotebookChecks {
        public static final String TABLE = "notebook_checks";

        public static final String KEY_NOTEBOOK_ID = "_notebook_id";
        public static final String KEY_TEXT = "_text";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_NOTEBOOK_ID + "` INTEGER," +
                "`" + KEY_TEXT + "` TEXT)";
    }

    /**
     * INTEGER PRIMARY KEY without AUTOINCREMENT makes the id an alias of the rowid; inserting a
     * row whose id already exists is a constraint conflict, so a plain insert of a duplicate
     * fails.
     */
    public static class ShopCategories {
        public static final String TABLE = "shop_categories";

        public static final String KEY_ID = "_id";
        public static final String KEY_NAME = "_name";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER PRIMARY KEY NOT NULL," +
                "`" + KEY_NAME + "` TEXT)";
    }

    /**
     * Same key rule as ShopCategories: ids are unique, and a second insert with an existing id
     * fails unless a conflict strategy such as replace is used.
     */
    public static class News {
        public static final String TABLE = "news";

        public static final String KEY_ID = "_id";
        public static final String KEY_NAME = "_name";
        /**
         * Held as TEXT, so comparisons and ORDER BY on it are string comparisons and match time
         * order only if the stored format sorts that way.
         */
        public static final String KEY_DATETIME = "_datetime";
        public static final String KEY_TEXT = "_text";
        public static final String KEY_LIKE_URL = "_like_url";
        public static final String KEY_SHARE_URL = "_share_url";
        public static final String KEY_SECTION_ID = "_section_id";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER PRIMARY KEY NOT NULL," +
                "`" + KEY_NAME + "` TEXT," +
                "`" + KEY_DATETIME + "` TEXT," +
                "`" + KEY_TEXT + "` TEXT," +
                "`" + KEY_LIKE_URL + "` TEXT," +
                "`" + KEY_SHARE_URL + "` TEXT," +
                "`" + KEY_SECTION_ID + "` INTEGER)";
    }

    /**
     * Many rows per news id with no key, so repeated inserts of the same pair are stored twice;
     * the link to news is by value and not enforced.
     */
    public static class NewsImages {
        public static final String TABLE = "news_images";

        public static final String KEY_NEWS_ID = "_news_id";
        public static final String KEY_IMAGE_URL = "_image_url";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_NEWS_ID + "` INTEGER," +
                "`" + KEY_IMAGE_URL + "` TEXT)";
    }

    /**
     * Many-to-many link table with no key; a news item and a shop can be paired any number of
     * times, and nothing checks that either id exists.
     */
    public static class NewsShopIds {
        public static final String TABLE = "news_shop_ids";

        public static final String KEY_NEWS_ID = "_news_id";
        public static final String KEY_SHOP_ID = "_shop_id";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_NEWS_ID + "` INTEGER," +
                "`" + KEY_SHOP_ID + "` INTEGER)";
    }

    /**
     * Unlike News, the id here is not a primary key, so rows with the same id can coexist unless
     * callers clear old rows before writing.
     */
    public static class Shops {
        public static final String TABLE = "shops";

        public static final String KEY_ID = "_id";
        public static final String KEY_PARENT_ID = "_parent_id";
        public static final String KEY_NAME = "_name";
        public static final String KEY_LOGO_URL = "_logo_url";
        public static final String KEY_DESCRIPTION = "_description";
        public static final String KEY_CATEGORY_ID = "_category_id";
        public static final String KEY_WORKING_HOURS = "_working_hours";
        public static final String KEY_KEYWORDS = "_keywords";
        public static final String KEY_LIKE_URL = "_like_url";
        public static final String KEY_SHARE_URL = "_share_url";
        public static final String KEY_NODE_ID = "_node_id";

        public static final String KEY_SUPERCARD_DISCOUNT = "_supercard_discount";
        public static final String KEY_POSITION_COORDINATE_X = "_position_coordinate_x";
        public static final String KEY_POSITION_COORDINATE_Y = "_position_coordinate_y";
        /**
         * The constant's name differs from the column it maps to, which is _floor_id; code must
         * use the constant rather than a literal.
         */
        public static final String KEY_POSITION_FLOOR_ID = "_floor_id";
        /**
         * SQLite has no boolean type, so this flag is stored in an INTEGER column.
         */
        public static final String KEY_IS_FAVOURITE = "_is_favourite";

        /**
         * The two coordinates are REAL and the discount is TEXT, so the discount is kept exactly
         * as given rather than as a number.
         */
        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER," +
                "`" + KEY_PARENT_ID + "` INTEGER," +
                "`" + KEY_NAME + "` TEXT," +
                "`" + KEY_LOGO_URL + "` TEXT," +
                "`" + KEY_DESCRIPTION + "` TEXT," +
                "`" + KEY_CATEGORY_ID + "` INTEGER," +
                "`" + KEY_WORKING_HOURS + "` TEXT," +
                "`" + KEY_KEYWORDS + "` TEXT," +
                "`" + KEY_LIKE_URL + "` TEXT," +
                "`" + KEY_SHARE_URL + "` TEXT," +
                "`" + KEY_NODE_ID + "` INTEGER," +
                "`" + KEY_SUPERCARD_DISCOUNT + "` TEXT," +
                "`" + KEY_POSITION_COORDINATE_X + "` REAL," +
                "`" + KEY_POSITION_COORDINATE_Y + "` REAL," +
                "`" + KEY_POSITION_FLOOR_ID + "` INTEGER," +
                "`" + KEY_IS_FAVOURITE + "` INTEGER)";
    }

    /**
     * One row per image with no key; several rows can share a shop id.
     */
    public static class ShopImages {
        public static final String TABLE = "shop_images";

        public static final String KEY_SHOP_ID = "_shop_id";
        public static final String KEY_IMAGE_URL = "_image_url";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_SHOP_ID + "` INTEGER," +
                "`" + KEY_IMAGE_URL + "` TEXT)";
    }

    /**
     * Contacts are free TEXT values, one row each, linked to shops only by id value.
     */
    public static class ShopContacts {
        public static final String TABLE = "shop_contacts";

        public static final String KEY_SHOP_ID = "_shop_id";
        public static final String KEY_CONTACT = "_contact";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_SHOP_ID + "` INTEGER," +
                "`" + KEY_CONTACT + "` TEXT)";
    }

    /**
     * The stored table name is "event", not the plural of the class name, so queries must use
     * TABLE.
     */
    public static class Events {
        public static final String TABLE = "event";

        public static final String KEY_ID = "_id";
        public static final String KEY_NAME = "_name";
        public static final String KEY_TEXT = "_text";
        public static final String KEY_LIKE_URL = "_like_url";
        public static final String KEY_SHARE_URL = "_share_url";
        /**
         * Holds another event id by value; the schema does not enforce that such a row exists.
         */
        public static final String KEY_PARENT_EVENT_ID = "_parent_event_id";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER," +
                "`" + KEY_NAME + "` TEXT," +
                "`" + KEY_TEXT + "` TEXT," +
                "`" + KEY_LIKE_URL + "` TEXT," +
                "`" + KEY_SHARE_URL + "` TEXT," +
                "`" + KEY_PARENT_EVENT_ID + "` INTEGER)";
    }

    public static class EventImages {
        public static final String TABLE = "event_images";

        public static final String KEY_EVENT_ID = "_event_id";
        public static final String KEY_IMAGE_URL = "_image_url";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_EVENT_ID + "` INTEGER," +
                "`" + KEY_IMAGE_URL + "` TEXT)";
    }

    /**
     * An event can have any number of period rows; start and end are TEXT, so range checks on them
     * are string comparisons.
     */
    public static class EventPeriods {
        public static final String TABLE = "event_periods";

        public static final String KEY_EVENT_ID = "_event_id";
        public static final String KEY_START_DATETIME = "_start_datetime";
        public static final String KEY_END_DATETIME = "_end_datetime";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_EVENT_ID + "` INTEGER," +
                "`" + KEY_START_DATETIME + "` TEXT," +
                "`" + KEY_END_DATETIME + "` TEXT)";
    }

    /**
     * Link table with the same shape as NewsShopIds, also added by upgradeV1 for older files.
     */
    public static class EventShopIds {
        public static final String TABLE = "event_shop_ids";

        public static final String KEY_EVENT_ID = "_event_id";
        public static final String KEY_SHOP_ID = "_shop_id";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_EVENT_ID + "` INTEGER," +
                "`" + KEY_SHOP_ID + "` INTEGER)";
    }

    /**
     * Dates are TEXT and the requirement flag is an INTEGER, as SQLite has no boolean type; the id
     * is not a primary key, so duplicates are possible.
     */
    public static class Promotions {
        public static final String TABLE = "promotions";

        public static final String KEY_ID = "_id";
        public static final String KEY_NAME = "_name";
        public static final String KEY_TEXT = "_text";
        public static final String KEY_START_DATE = "_start_date";
        public static final String KEY_END_DATE = "_end_date";
        public static final String KEY_LIKE_URL = "_like_url";
        public static final String KEY_SHARE_URL = "_share_url";
        public static final String KEY_REQUIRES_SUPER_CARD = "_requires_super_card";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER," +
                "`" + KEY_NAME + "` TEXT," +
                "`" + KEY_TEXT + "` TEXT," +
                "`" + KEY_START_DATE + "` TEXT," +
                "`" + KEY_END_DATE + "` TEXT," +
                "`" + KEY_LIKE_URL + "` TEXT," +
                "`" + KEY_SHARE_URL + "` TEXT," +
                "`" + KEY_REQUIRES_SUPER_CARD + "` INTEGER)";
    }

    /**
     * Images and shop links for promotions follow the same keyless one-row-per-link pattern used
     * for news and events.
     */
    public static class PromotionImages {
        public static final String TABLE = "promotion_images";

        public static final String KEY_PROMOTION_ID = "_promotion_id";
        public static final String KEY_IMAGE_URL = "_image_url";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_PROMOTION_ID + "` INTEGER," +
                "`" + KEY_IMAGE_URL + "` TEXT)";
    }

    public static class PromotionShopIds {
        public static final String TABLE = "promotion_shop_ids";

        public static final String KEY_PROMOTION_ID = "_promotion_id";
        public static final String KEY_SHOP_ID = "_shop_id";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_PROMOTION_ID + "` INTEGER," +
                "`" + KEY_SHOP_ID + "` INTEGER)";
    }

    /**
     * The floor number is a separate column from the id, and width and height are REAL values.
     */
    public static class Floors {
        public static final String TABLE = "floors";

        public static final String KEY_ID = "_id";
        public static final String KEY_NUMBER = "_number";
        public static final String KEY_WIDTH = "_width";
        public static final String KEY_HEIGHT = "_height";
        public static final String KEY_IMAGE_URL = "_image_url";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER," +
                "`" + KEY_NUMBER + "` INTEGER," +
                "`" + KEY_WIDTH + "` REAL," +
                "`" + KEY_HEIGHT + "` REAL," +
                "`" + KEY_IMAGE_URL + "` TEXT)";
    }

    /**
     * The type is an INTEGER code whose values are not defined by this schema; position and size
     * are REAL values alongside the floor id.
     */
    public static class MapObjects {
        public static final String TABLE = "map_objects";

        public static final String KEY_ID = "_id";
        public static final String KEY_NAME = "_name";
        public static final String KEY_FLOOR_ID = "_floor_id";
        public static final String KEY_TYPE = "_type";
        public static final String KEY_COORDINATE_X = "_coordinate_x";
        public static final String KEY_COORDINATE_Y = "_coordinate_y";
        public static final String KEY_WIDTH = "_width";
        public static final String KEY_HEIGHT = "_height";
        public static final String KEY_IMAGE_URL = "_image_url";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER," +
                "`" + KEY_NAME + "` TEXT," +
                "`" + KEY_FLOOR_ID + "` INTEGER," +
                "`" + KEY_TYPE + "` INTEGER," +
                "`" + KEY_COORDINATE_X + "` REAL," +
                "`" + KEY_COORDINATE_Y + "` REAL," +
                "`" + KEY_WIDTH + "` REAL," +
                "`" + KEY_HEIGHT + "` REAL," +
                "`" + KEY_IMAGE_URL + "` TEXT)";
    }

    /**
     * Nodes carry a floor id and REAL coordinates; Edges and MapComments refer to them only by
     * this id value.
     */
    public static class Nodes {
        public static final String TABLE = "nodes";

        public static final String KEY_ID = "_id";
        public static final String KEY_NAME = "_name";
        public static final String KEY_FLOOR_ID = "_floor_id";
        public static final String KEY_COORDINATE_X = "_coordinate_x";
        public static final String KEY_COORDINATE_Y = "_coordinate_y";
        public static final String KEY_TYPE = "_type";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER," +
                "`" + KEY_NAME + "` TEXT," +
                "`" + KEY_FLOOR_ID + "` INTEGER," +
                "`" + KEY_COORDINATE_X + "` REAL," +
                "`" + KEY_COORDINATE_Y + "` REAL," +
                "`" + KEY_TYPE + "` INTEGER)";
    }

    /**
     * Each row pairs two node ids; the schema enforces neither that the nodes exist nor that a
     * pair appears only once.
     */
    public static class Edges {
        public static final String TABLE = "edges";

        public static final String KEY_NODE_A = "_node_a";
        public static final String KEY_NODE_B = "_node_b";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_NODE_A + "` INTEGER," +
                "`" + KEY_NODE_B + "` INTEGER)";
    }

    /**
     * Ties a text to three node ids; all three are plain INTEGER values with no uniqueness or
     * existence check.
     */
    public static class MapComments {
        public static final String TABLE = "map_comments";

        public static final String KEY_NODE_A = "_node_a";
        public static final String KEY_NODE_B = "_node_b";
        public static final String KEY_NODE_C = "_node_c";
        public static final String KEY_TEXT = "_text";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_NODE_A + "` INTEGER," +
                "`" + KEY_NODE_B + "` INTEGER," +
                "`" + KEY_NODE_C + "` INTEGER," +
                "`" + KEY_TEXT + "` TEXT)";
    }

    /**
     * Without ORDER BY SQLite returns rows in no guaranteed order, so a reader that needs a shop's
     * corners in sequence must sort on KEY_ORDER.
     */
    public static class ShopCorners {
        public static final String TABLE = "shop_corners";

        public static final String KEY_SHOP_ID = "_shop_id";
        public static final String KEY_COORDINATE_X = "_coordinate_x";
        /**
         * The stored column name starts with two underscores, unlike the X column, so reads and
         * writes must go through this constant.
         */
        public static final String KEY_COORDINATE_Y = "__coordinate_y";
        public static final String KEY_ORDER = "_order";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_SHOP_ID + "` INTEGER," +
                "`" + KEY_COORDINATE_X + "` REAL," +
                "`" + KEY_COORDINATE_Y + "` REAL," +
                "`" + KEY_ORDER + "` INTEGER)";
    }

    /**
     * The color is stored as TEXT in whatever form it was written; corners for each area live in
     * UnusedShopAreaCorners.
     */
    public static class UnusedShopAreas {
        public static final String TABLE = "unused_shop_areas";

        public static final String KEY_ID = "_id";
        public static final String KEY_COLOR = "_color";
        public static final String KEY_FLOOR_ID = "_floor_id";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER," +
                "`" + KEY_COLOR + "` TEXT," +
                "`" + KEY_FLOOR_ID + "` INTEGER)";
    }

    /**
     * Same shape as ShopCorners, keyed by area id instead of shop id; sort on KEY_ORDER to get
     * corners in sequence.
     */
    public static class UnusedShopAreaCorners {
        public static final String TABLE = "unused_shop_area_corners";

        public static final String KEY_UNUSED_SHOP_AREA_ID = "_unused_shop_area_id";
        public static final String KEY_COORDINATE_X = "_coordinate_x";
        /**
         * Two leading underscores here as well, so use the constant rather than a literal column
         * name.
         */
        public static final String KEY_COORDINATE_Y = "__coordinate_y";
        public static final String KEY_ORDER = "_order";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_UNUSED_SHOP_AREA_ID + "` INTEGER," +
                "`" + KEY_COORDINATE_X + "` REAL," +
                "`" + KEY_COORDINATE_Y + "` REAL," +
                "`" + KEY_ORDER + "` INTEGER)";
    }

    /**
     * Links to a shop by id value only; price is declared INTEGER and the id is not a primary key.
     */
    public static class FlipboardItems {
        public static final String TABLE = "flipboard_items";

        public static final String KEY_ID = "_id";
        public static final String KEY_NAME = "_name";
        public static final String KEY_PRICE = "_price";
        public static final String KEY_IMAGE_URL = "_image_url";
        public static final String KEY_SHOP_ID = "_shop_id";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER," +
                "`" + KEY_NAME + "` TEXT," +
                "`" + KEY_PRICE + "` INTEGER," +
                "`" + KEY_IMAGE_URL + "` TEXT," +
                "`" + KEY_SHOP_ID + "` INTEGER)";
    }

    /**
     * Rating and duration are INTEGER columns and every other detail, including the actors list,
     * is a single TEXT value per movie.
     */
    public static class Movies {
        public static final String TABLE = "movies";

        public static final String KEY_ID = "_id";
        public static final String KEY_NAME = "_name";
        public static final String KEY_DESCRIPTION = "_description";
        public static final String KEY_COVER_URL = "_cover_url";
        public static final String KEY_YOUTUBE_ID = "_youtube_id";
        public static final String KEY_RATING = "_rating";
        public static final String KEY_DURATION = "_duration";
        public static final String KEY_GENRE = "_genre";
        public static final String KEY_DIRECTOR = "_director";
        public static final String KEY_ACTORS = "_actors";
        public static final String KEY_COUNTRY = "_country";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER," +
                "`" + KEY_NAME + "` TEXT," +
                "`" + KEY_DESCRIPTION + "` TEXT," +
                "`" + KEY_COVER_URL + "` TEXT," +
                "`" + KEY_YOUTUBE_ID + "` TEXT," +
                "`" + KEY_RATING + "` INTEGER," +
                "`" + KEY_DURATION + "` INTEGER," +
                "`" + KEY_GENRE + "` TEXT," +
                "`" + KEY_DIRECTOR + "` TEXT," +
                "`" + KEY_ACTORS + "` TEXT," +
                "`" + KEY_COUNTRY + "` TEXT)";
    }

    /**
     * One row per movie and date, with all times for that date held in one TEXT value whose format
     * the schema does not fix.
     */
    public static class MovieTimes {
        public static final String TABLE = "movie_times";

        public static final String KEY_MOVIE_ID = "_movie_id";
        public static final String KEY_DATE = "_date";
        public static final String KEY_TIMES = "_times";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_MOVIE_ID + "` INTEGER," +
                "`" + KEY_DATE + "` TEXT," +
                "`" + KEY_TIMES + "` TEXT)";
    }

    /**
     * A one-column list of ids with no key, so the same id can be stored more than once.
     */
    public static class RestaurantsIds {
        public static final String TABLE = "restaurants_ids";

        public static final String KEY_ID = "_id";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER)";
    }

    /**
     * The stored table name uses "shops_ids", which differs from the class name, so queries must
     * use TABLE.
     */
    public static class XplanetShopIds {
        public static final String TABLE = "xplanet_shops_ids";

        public static final String KEY_ID = "_id";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER)";
    }

    /**
     * Same one-column, keyless id list as the two tables above.
     */
    public static class MultikinoShopIds {
        public static final String TABLE = "multikino_shops_ids";

        public static final String KEY_ID = "_id";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_ID + "` INTEGER)";
    }

    /**
     * Has no id column, so rows can only be told apart by their contents.
     */
    public static class AboutOzas {
        public static final String TABLE = "about_ozas";

        public static final String KEY_NAME = "_name";
        public static final String KEY_TEXT = "_text";
        public static final String KEY_WORKING_HOURS = "_working_hours";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_NAME + "` TEXT," +
                "`" + KEY_TEXT + "` TEXT," +
                "`" + KEY_WORKING_HOURS + "` TEXT)";
    }

    /**
     * One contact per row with no key and no link column, so every row belongs to the single about
     * record.
     */
    public static class AboutOzasContacts {
        public static final String TABLE = "about_ozas_contacts";

        public static final String KEY_CONTACT = "_contact";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_CONTACT + "` TEXT)";
    }

    /**
     * Image URLs stored one per row, with no key and no link column.
     */
    public static class AboutOzasImages {
        public static final String TABLE = "about_ozas_images";

        public static final String KEY_IMAGE_URL = "_image_url";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_IMAGE_URL + "` TEXT)";
    }

    /**
     * Like AboutOzas, a keyless table with only a name and a text column.
     */
    public static class AboutSupercard {
        public static final String TABLE = "about_supercard";

        public static final String KEY_NAME = "_name";
        public static final String KEY_TEXT = "_text";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_NAME + "` TEXT," +
                "`" + KEY_TEXT + "` TEXT)";
    }

    /**
     * One image URL per row, keyless, for the AboutSupercard content.
     */
    public static class AboutSupercardImages {
        public static final String TABLE = "about_supercard_images";

        public static final String KEY_IMAGE_URL = "_image_url";

        private static final String QUERY_CREATE = "CREATE TABLE `" + TABLE + "`(" +
                "`" + KEY_IMAGE_URL + "` TEXT)";
    }
}
