/*
 * Refreshes each supported language database from the server's get-data service. start launches
 * one Worker thread per language unless a previous batch is still alive. Each worker sends its
 * language, the last stored timestamp and the stored access token. On an OK reply it parses the
 * JSON and runs one BaseDataWorker thread per non-null data group, plus id, about_ozas and
 * about_supercard workers. It waits for all of them and only then stores the reply's last_modified
 * value. A failed request, bad JSON or an interrupt leaves the old timestamp in place, so the next
 * run asks again from the same point.
 */
package lt.cyvania.ozas.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.database.DataUpdates;
import lt.cyvania.ozas.models.FacebookUser;
import lt.cyvania.ozas.models.Language;
import lt.cyvania.ozas.network.UpdateWorkers.AboutOzasDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.AboutSupercardDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.EdgesDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.EventsDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.FlipboardItemsDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.FloorsDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.IdsDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.MapCommentsDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.MapObjectsDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.MovieTimesDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.MoviesDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.NewsDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.NodesDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.PromotionsDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.ShopCategoriesDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.ShopsDataWorker;
import lt.cyvania.ozas.network.UpdateWorkers.UnusedShopAreasDataWorker;
import lt.weltatra.android.utils.database.BaseDataWorker;
import lt.weltatra.android.utils.network.BaseWebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates data in database using provided context.
 */
public class UpdatesManager {
    private static final String TAG = UpdatesManager.class.getSimpleName();
    private static UpdatesManager sInstance = null;

    /**
     * The application context is held so the singleton does not keep the Activity or other context
     * passed to getInstance.
     */
    private final Context mContext;
    /**
     * Threads from the latest start call. The list is null until the first call and is replaced,
     * not cleared, by each new batch.
     */
    private List<Thread> mWorkers = null;

    /**
     * Returns singleton instance of this class.
     *
     * @param context context to access resources.
     * @return instance of this class.
     */
    public static synchronized UpdatesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdatesManager(context);
        }
        return sInstance;
    }

    private UpdatesManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Starts application data update.
     */
    public synchronized void start() {
        // Calling start while any language thread is alive does nothing. It neither queues nor
        // restarts work.
        if (!isWorking()) {
            mWorkers = new LinkedList<>();
            for (String language : Language.SUPPORTED_LANGUAGES) {
                Worker worker = new Worker(language);
                worker.start();
                mWorkers.add(worker);
            }
        }
    }

    /**
     * Checks if an update process is currently running.
     *
     * @return <b>true</b> if an update is running <b>false</b> otherwise.
     */
    public synchronized boolean isWorking() {
        // True while at least one Worker from the last batch is alive. Data-group threads count
        // only through the Worker that joins them.
        boolean result = false;
        if (mWorkers != null) {
            for (Thread worker : mWorkers) {
                if (worker.isAlive()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Runs on a Worker thread and only forwards to updateCoreData.
     */
    private void update(String language) {
        updateCoreData(language);
    }

    private void updateCoreData(String language) {
        // Every data-group thread started below shares this one writable database.
        SQLiteDatabase database = DatabaseHelper.getInstance(mContext, language).getWritableDatabase();
        // Sent as last_modified in the request. It is replaced below only after every worker has
        // finished.
        long timestamp = getTimestamp(mContext, language);
        BaseWebService.Response response = WebService.getInstance().getData(language, timestamp, getFacebookAccessToken(mContext));
        // Any non-OK status ends this language's update with only a log line.
        if (response.getStatus() != WebService.Status.SC_OK) {
            Log.e(TAG, "Core data request failed with status=" + response.getStatus());
        } else {
            try {
                JSONObject data = new JSONObject(response.getContent());
                // Read before any worker starts. A missing or non-numeric last_modified throws
                // JSONException and aborts the update before anything is written.
                timestamp = data.getLong("last_modified");
                Log.d(TAG, "Processing center data.");
                List<Thread> workers = new LinkedList<>();
                for (DataGroup group : DataGroup.values()) {
                    // isNull is true both for a missing key and for an explicit JSON null. For
                    // example, "movies": null leaves the movie data untouched.
                    if (data.isNull(group.valueKey)) {
                        Log.v(TAG, "Data group `" + group.valueKey + "` is null - no new data.");
                    } else {
                        JSONArray array = data.getJSONArray(group.valueKey);
                        // createInstance throws IllegalArgumentException when a worker class lacks
                        // a public (SQLiteDatabase, JSONArray) constructor. That exception is not
                        // caught here, so it ends the Worker thread.
                        workers.add(createInstance(group.klass, database, array));
                    }
                }
                // Always added, and given the whole response object instead of one group's array.
                workers.add(new IdsDataWorker(database, data));
                if (data.isNull("about_ozas")) {
                    Log.v(TAG, "Data group `about_ozas` is null - no new data.");
                } else {
                    workers.add(new AboutOzasDataWorker(database, data.getJSONObject("about_ozas")));
                }
                if (data.isNull("about_supercard")) {
                    Log.v(TAG, "Data group `about_supercard` is null - no new data.");
                } else {
                    workers.add(new AboutSupercardDataWorker(database, data.getJSONObject("about_supercard")));
                }

                // Every thread is started before any is joined, so all groups write to the
                // database at the same time.
                for (Thread worker : workers) {
                    worker.start();
                }
                // The timestamp is saved only after every thread has ended. A worker that failed
                // inside its own thread still counts as ended.
                for (Thread worker : workers) {
                    worker.join();
                }
                setTimestamp(mContext, language, timestamp);

                Log.i(TAG, "Application data update finished.");
            } catch (JSONException e) {
                Log.e(TAG, "JSONException:" + e.getMessage());
            } catch (InterruptedException e) {
                Log.e(TAG, "Failed: interrupted.");
            }
        }
    }

    private static String getFacebookAccessToken(Context context) {
        // Null when no token is stored. The request then carries no facebook_access_token.
        return FacebookUser.load(context).getAccessToken();
    }

    /**
     * Each constant's lower-cased name is the JSON key of its array, and its class is the worker
     * that stores it. For example, MAP_OBJECTS reads map_objects. Declaration order sets the start
     * order only, since the threads run concurrently.
     */
    private static enum DataGroup {
        FLIPBOARD_ITEMS(FlipboardItemsDataWorker.class),
        SHOP_CATEGORIES(ShopCategoriesDataWorker.class),
        SHOPS(ShopsDataWorker.class),
        UNUSED_SHOP_AREAS(UnusedShopAreasDataWorker.class),
        NEWS(NewsDataWorker.class),
        OFFERS(PromotionsDataWorker.class),
        EVENTS(EventsDataWorker.class),
        FLOORS(FloorsDataWorker.class),
        MAP_OBJECTS(MapObjectsDataWorker.class),
        NODES(NodesDataWorker.class),
        EDGES(EdgesDataWorker.class),
        MAP_COMMENTS(MapCommentsDataWorker.class),
        MOVIES(MoviesDataWorker.class),
        MOVIE_TIMES(MovieTimesDataWorker.class);

        /**
         * Must declare a public constructor taking (SQLiteDatabase, JSONArray), because
         * getConstructor finds only public constructors.
         */
        public final Class<? extends BaseDataWorker<JSONArray>> klass;
        public final String valueKey;

        DataGroup(Class<? extends BaseDataWorker<JSONArray>> klass) {
            this.klass = klass;
            // Lower-cased with Locale.ENGLISH, so the key is the same whatever the default locale.
            this.valueKey = name().toLowerCase(Locale.ENGLISH);
        }
    }

    /**
     * Each reflection failure becomes an IllegalArgumentException after its stack trace is
     * printed. InvocationTargetException means the worker's own constructor threw.
     */
    private static BaseDataWorker<JSONArray> createInstance(Class<? extends BaseDataWorker<JSONArray>> klass,
                                                            SQLiteDatabase database,
                                                            JSONArray array) {
        try {
            Constructor<? extends BaseDataWorker<JSONArray>> constructor
                    = klass.getConstructor(SQLiteDatabase.class, JSONArray.class);
            return constructor.newInstance(database, array);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Given class does not have proper constructor");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Given class could not be invoked: " + e.getMessage());
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Given class could not be instantiated: " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Given class does not have proper access: " + e.getMessage());
        }
    }

    private static long getTimestamp(Context context, String language) {
        SQLiteDatabase database = DatabaseHelper.getInstance(context, language).getReadableDatabase();
        // Holds a reference so another holder cannot close the database during the read. The
        // finally block releases it even when the read throws.
        database.acquireReference();
        try {
            return DataUpdates.getLastTimestamp(database);
        } finally {
            database.releaseReference();
        }
    }

    private static void setTimestamp(Context context, String language, long timestamp) {
        // Stores the new value through DataUpdates.addTimestamp. getTimestamp reads it back
        // through getLastTimestamp on the next update.
        SQLiteDatabase database = DatabaseHelper.getInstance(context, language).getWritableDatabase();
        database.acquireReference();
        try {
            DataUpdates.addTimestamp(database, timestamp);
        } finally {
            database.releaseReference();
        }
    }

    /**
     * One thread per language, updating that language's database from request to timestamp.
     */
    private class Worker extends Thread {
        private final String mLanguage;

        public Worker(String language) {
            mLanguage = language;
        }

        @Override
        public void run() {
            // Thread.run with no Runnable does nothing, so all the work happens in update.
            super.run();
            update(mLanguage);
        }
    }

}
