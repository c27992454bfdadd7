package lt.cyvania.ozas.v2;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

import lt.cyvania.ozas.helpers.ImageCache;

/**
 * Application that owns the shared Volley queue and the image loader used by every screen.
 */
public class OzasApplication extends MultiDexApplication {
    /**
     * Name of the Volley disk cache folder inside the app's cache directory.
     */
    private static final String DEFAULT_CACHE_DIR = "ozas";
    /**
     * The memory image cache takes this fraction of the app's memory class, e.g. 1/8 of 64 MiB
     * is 8 MiB.
     */
    private static final int MEMORY_CLASS_DIVIDER = 8;

    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        RequestQueue requestQueue = newRequestQueue(context);
        mImageLoader = new ImageLoader(requestQueue, new ImageCache(calculateCacheSize(context)));
        // Zero delay delivers each image response as soon as it arrives instead of batching.
        mImageLoader.setBatchedResponseDelay(0);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Creates and starts a Volley queue whose responses are cached on disk in the
     * DEFAULT_CACHE_DIR folder of the app's cache directory.
     *
     * @param context context to find the cache directory
     * @return started request queue
     */
    public static RequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }

    /**
     * Size of the memory image cache in bytes: a fraction of the memory class (in MiB) that the
     * system gives this app.
     *
     * @param context context to reach the activity manager
     * @return cache size in bytes
     */
    public static int calculateCacheSize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        return 1024 * 1024 * memoryClass / MEMORY_CLASS_DIVIDER;
    }
}
