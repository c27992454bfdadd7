/*
 * Builds a Volley request queue and an ImageLoader backed by an ImageCache sized by
 * OzasApplication when the application starts.
 */
package lt.cyvania.ozas;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import lt.cyvania.ozas.helpers.ImageCache;
import lt.cyvania.ozas.v2.OzasApplication;

@Deprecated
public class MyApplication extends MultiDexApplication {
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private static final String DEFAULT_CACHE_DIR = "ozas";
    /**
     * 1024 * 1024 * 64 is 67,108,864 bytes, that is 64 MiB.
     */
    private static final int DEFAULT_CACHE_SIZE = 1024 * 1024 * 64;

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        mRequestQueue = OzasApplication.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue,
                new ImageCache(OzasApplication.calculateCacheSize(context)));
        // A zero delay hands each loaded image to its view straight away instead of holding
        // responses to deliver them in a batch.
        mImageLoader.setBatchedResponseDelay(0);
    }
}
