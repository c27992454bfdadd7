package lt.weltatra.android.utils.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lt.weltatra.android.utils.concurrent.locks.CounterLock;

/**
 * Loads images from a local cache directory or downloads them, limiting the
 * number of simultaneous downloads and sharing a single load between callers
 * asking for the same URL at the same time.
 */
public abstract class BaseImageManager
{
    private static final String TAG = BaseImageManager.class.getSimpleName();
    private static int NEXT_DOWNLOADER_ID = 1;
    private static int WORKER_TIMEOUT = 5000;

    private final File mDirectory;
    /**
     * Keyed by URL string. It holds only loads still in progress and is read or changed only under
     * mDecisionLock.
     */
    private final Map<String, WorkerTask> mTaskMap = new HashMap<String, WorkerTask>();
    /**
     * Held only for lookups and changes to mTaskMap, never during file or network I/O.
     */
    private final Lock mDecisionLock = new ReentrantLock();
    private final Lock mDownloaderLock;

    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;

    /**
     * Initialize a new image manager.
     * 
     * @param directory
     *            save directory; this directory is assumed to contain only
     *            images and is managed quite aggressively
     * @param maxConcurrentDownloads
     *            maximum number of simultaneous downloads
     */
    protected BaseImageManager(File directory, int maxConcurrentDownloads)
    {
        // CounterLock rejects a negative count. A zero count would make every download wait in
        // lock() indefinitely.
        mDownloaderLock = new CounterLock(maxConcurrentDownloads);
        mDirectory = directory;
        if ( !mDirectory.exists() )
        {
            mDirectory.mkdirs();
            // mkdirs is judged by checking existence again. A failure is only logged and
            // construction continues.
            if ( !mDirectory.exists() )
                Log.e(TAG, "Image directory could not be created: `" + mDirectory.getAbsolutePath() + "`.");
        }
    }

    /**
     * Load a bitmap from a URL. This method may try to load from
     * localfile system or the Internet.
     * 
     * @param urlString
     *            URL of image
     * @return bitmap of image
     */
    public final Bitmap loadBitmap(String urlString)
    {
        // Stays null when the URL is malformed or the load fails.
        Bitmap bitmap = null;
        try
        {
            URL url = new URL(urlString);
            bitmap = loadBitmap(url);
        }
        catch ( MalformedURLException e )
        {
            Log.e(TAG, "Malformed image URL: " + e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Load an image from a URL.
     * 
     * @param url
     *            URL of image
     * @return bitmap of image
     */
    public Bitmap loadBitmap(URL url)
    {
        return loadBitmap(url, false);
    }

    /**
     * Load an image from a URL.
     * 
     * @param url
     *            URL of image
     * @param skipWaiting
     *            true if the caller should immediately return; false to wait
     *            for fully processed results
     * @return bitmap of image
     */
    protected Bitmap loadBitmap(URL url, boolean skipWaiting)
    {
        String urlString = url.toString();
        // Tracks whether this thread holds mDecisionLock, so the finally block releases it exactly
        // once on every exit path, including exceptions from loading.
        boolean locked = true;
        // Set while this thread's own task is in the map, so the finally block drops it also when
        // the load throws, and a later call for the URL loads it again.
        boolean owner = false;
        mDecisionLock.lock();
        try
        {
            WorkerTask task = mTaskMap.get(urlString);
            if ( task == null )
            {
                // the task doesn't exist; this worker will worry about it
                task = new WorkerTask(url, getImageFile(url));
                mTaskMap.put(urlString, task);
                owner = true;
                boolean save = true;
                synchronized ( task )
                {
                    // the task's monitor is taken before the global lock is
                    // released, so other callers that find this task in the
                    // map will block on it until the bitmap is ready
                    mDecisionLock.unlock();
                    locked = false;

                    // A cached file is trusted. If it fails to decode, the bitmap is null and the
                    // image is not downloaded again.
                    if ( task.file.exists() )
                    {
                        // the file system knows about this image
                        task.bitmap = loadBitmap(task.file);
                        save = false;
                    }
                    else
                    {
                        // the file system does not know about this image and the
                        // class has promised it will download only a few at once
                        mDownloaderLock.lock();
                        // The finally block returns the download permit even if downloadBitmap
                        // throws.
                        try
                        {
                            task.bitmap = downloadBitmap(url);
                        }
                        finally
                        {
                            mDownloaderLock.unlock();
                        }
                    }
                    // we've done our worst and can now let go of this task's
                    // lock and go back to the global map; at that point the
                    // global lock is acquired and this task can be removed
                }
                // Saving happens outside the task monitor, so waiters get the bitmap without
                // waiting for the write. The task stays in the map until the write returns, so new
                // callers reuse it rather than reading a half-written file. A null bitmap is never
                // saved, so a later call retries.
                if ( save && task.bitmap != null )
                    saveBitmap(task.bitmap, task.file);

                // we now re-acquire the global lock so we can drop this task
                // from the map
                mDecisionLock.lock();
                locked = true;
                // After removal the next request for this URL starts a fresh load from disk or the
                // network.
                mTaskMap.remove(urlString);
                owner = false;
                mDecisionLock.unlock();
                locked = false;
                // at this point the global map no longer holds our image task
            }
            else
            {
                // another worker is handling this task
                mDecisionLock.unlock();
                locked = false;
                // With skipWaiting the bitmap is read without entering the monitor, so it is null
                // while the owner is still loading.
                if ( !skipWaiting )
                {
                    synchronized ( task )
                    {
                        // entering the monitor waits for the worker to finish
                    }
                }
            }
            return task.bitmap;
        }
        finally
        {
            if ( owner )
            {
                if ( !locked )
                    mDecisionLock.lock();
                locked = true;
                mTaskMap.remove(urlString);
            }
            if ( locked )
                mDecisionLock.unlock();
        }
    }

    /**
     * Filter the local cache to only handle the provided images and, if any
     * images are missing, download them.
     * 
     * @param urls
     *            list of URL strings of images to keep in the local cache
     */
    public void filterLocalCache(String[] urls)
    {
        if ( !mDirectory.exists() )
        {
            Log.e(TAG, "Image directory does not exist: `" + mDirectory.getAbsolutePath() + "`.");
        }
        else
        {
            // first off, make a list of files to check up on;
            String[] hashes = loadLocalImageHashes();
            // Sized before the sort but indexed only after it, so each flag matches hashes[i] in
            // sorted order.
            boolean[] file_used = new boolean[hashes.length];
            Arrays.sort(hashes);
            Queue<URL> requests = new LinkedList<URL>();

            // filter the input images to see which exist and which do not
            for ( String urlString : urls )
            {
                try
                {
                    URL url = new URL(urlString);
                    String hash = createHash(url);
                    // binarySearch relies on the sort above.
                    int fileIndex = Arrays.binarySearch(hashes, hash);
                    if ( fileIndex < 0 )
                        requests.add(url);
                    else
                        // this file has been marked as useful
                        file_used[fileIndex] = true;
                }
                catch ( MalformedURLException e )
                {
                    Log.e(TAG, "Image URL is malformed: " + e.getMessage());
                }
            }

            // if a file was not used at the end, delete it
            for ( int i = 0 ; i < file_used.length ; ++i )
            {
                // Every file whose name matches no requested URL's hash is deleted, whoever
                // created it.
                if ( !file_used[i] )
                {
                    File file = getImageFile(hashes[i]);
                    file.delete();
                }
            }
            // throw all the images we couldn't find at the download manager
            while ( !requests.isEmpty() )
            {
                URL url = requests.poll();
                // skipWaiting only skips waiting on another thread's load. For a URL no one is
                // loading, this thread does the download itself, so missing images are fetched one
                // after another here.
                loadBitmap(url, true);
            }
        }
    }

    /**
     * Create a hashed string basename for a URL.
     * 
     * @param url
     *            image URL
     * @return hashed file basename
     */
    protected String createHash(URL url)
    {
        // hashCode can be negative, giving names such as "-42". Different URLs with equal hash
        // codes share one file.
        return Integer.toString(url.toString().hashCode());
    }

    /**
     * Set the compression format for bitmaps managed by this class.
     * 
     * @param format
     *            new bitmap image compression format
     */
    protected void setCompressFormat(Bitmap.CompressFormat format)
    {
        // Checked here because the format is only used later, in saveBitmap.
        if ( format == null )
            throw new IllegalArgumentException("Bitmap compression format is null");
        mCompressFormat = format;
    }
    
    /**
     * Get the compression format used by this class.
     * 
     * @return current compression format
     */
    protected Bitmap.CompressFormat getCompressFormat()
    {
        return mCompressFormat;
    }

    /**
     * Create image file handler.
     * 
     * @param url
     *            image URL
     * @return file handler
     */
    private File getImageFile(URL url)
    {
        return getImageFile(createHash(url));
    }

    /**
     * Create image file handler.
     * 
     * @param hash
     *            hashed file basename
     * @return file handler
     */
    private File getImageFile(String hash)
    {
        return new File(mDirectory, hash);
    }

    /**
     * List the images we have locally.
     * 
     * @return basename of each file in the image directory
     */
    private String[] loadLocalImageHashes()
    {
        String[] filenames = mDirectory.list();
        // File.list returns null if the directory is missing or cannot be read. Treating that as
        // empty means filterLocalCache deletes nothing.
        if ( filenames == null )
            filenames = new String[0];
        return filenames;
    }

    protected void saveBitmap(Bitmap bitmap, File file)
    {
        try
        {
            FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
            try
            {
                // 90 is the quality hint for compress. Android ignores it for lossless PNG.
                bitmap.compress(mCompressFormat, 90, out);
            }
            finally
            {
                out.close();
            }
        }
        catch ( IOException e )
        {
            Log.e(TAG, "Could not save bitmap: " + e.getMessage());
        }
    }

    /**
     * Load an image from a remotely located file.
     * 
     * @param url
     *            remote URL to load bitmap from
     * @return an instance of `Bitmap` or `null` if the bitmap could not be
     *         decoded
     */
    protected Bitmap downloadBitmap(URL url)
    {
        Bitmap bitmap = null;
        try
        {
            Log.v(TAG, "Downloading `" + url + "`.");
            InputStream stream = url.openStream();
            try
            {
                // decodeStream returns null for data it cannot decode, and the caller then skips
                // saving.
                bitmap = BitmapFactory.decodeStream(stream);
            }
            finally
            {
                stream.close();
            }
            if ( bitmap == null )
                Log.v(TAG, "Failed to download `" + url + "`.");
            else
                Log.v(TAG, "Downloaded `" + url + "`.");
        }
        catch ( IOException e )
        {
            Log.e(TAG, "IOException downloading `" + url + "`: " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Load a Bitmap from a locally located file.
     * 
     * @param file
     *            file containing bitmap
     * @return an instance of `Bitmap` or `null` if the bitmap could not be
     *         decoded
     */
    protected Bitmap loadBitmap(File file)
    {
        String filename = file.getAbsolutePath();
        Log.v(TAG, "Loading `" + filename + "`.");
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
        if ( bitmap == null )
            Log.v(TAG, "Failed to load `" + filename + "`.");
        else
            Log.v(TAG, "Loaded `" + filename + "`.");
        return bitmap;
    }

    /**
     * Class for internal queue bookkeeping; it holds reference to
     * the bitmap while it's being transferred from the Internet or
     * local file system. This holds reference to the downloaded
     * bitmap and should be removed from the queue as soon as possible
     * to allow the bitmap to be garbage collected.
     */
    private static class WorkerTask
    {
        /**
         * The owner writes this inside the task monitor, and waiters read it after entering that
         * monitor, which makes the write visible to them.
         */
        public Bitmap bitmap = null;
        public URL url;
        public File file;

        /**
         * Allocate and initialize a new worker task.
         * 
         * @param url
         *            network location of bitmap
         * @param target
         *            local location of bitmap
         */
        public WorkerTask(URL url, File target)
        {
            this.url = url;
            this.file = target;
        }
    }
}
