/*
 * Keeps an app directory of SVG files in step with the image URLs stored in the language
 * databases, and serves SVG text from that cache or from the network. forceCheck reads the floors
 * _image_url values from every supported language database and splits them into URLs already on
 * disk and URLs to fetch. It then starts one thread that deletes every cached file not among the
 * kept ones and another that downloads the missing ones. load rewrites http to https, reads
 * through BaseFileManager (local file first, then network) and saves newly fetched content. Files
 * are named by the last path segment of the URL alone, so two URLs ending in the same name share
 * one cache file.
 */
package lt.cyvania.ozas.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import lt.cyvania.ozas.AppBuildConfig;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.models.Language;
import lt.weltatra.android.utils.database.DatabaseValueGrabber;

import org.apache.commons.io.FilenameUtils;

/**
 * Responsible for SVG file management. It can load them from cache or from web service.
 */
public class SvgManager extends BaseFileManager {
    private static final String TAG = SvgManager.class.getSimpleName();
    private static SvgManager sInstance = null;
    private static final String DIRECTORY_NAME = "svg";

    /**
     * Returns singleton instance of this class.
     *
     * @param context context to grab resources.
     * @return instance.
     */
    public static synchronized SvgManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SvgManager(context);
        }
        return sInstance;
    }

    /**
     * Table and column pairs read from each language database to collect image URLs. Here that is
     * only the image URL column of floors.
     */
    private static final DatabaseValueGrabber.DatabaseRecord[] DATABASE_RECORDS = {
            new DatabaseValueGrabber.DatabaseRecord("floors", "_image_url")
    };

    /**
     * A flat directory of cached files. getFile maps each URL to a name directly inside it.
     */
    private final File mDirectory;

    private SvgManager(Context context) {
        mDirectory = context.getDir(DIRECTORY_NAME, AppBuildConfig.CONFIG.FILES_DIRECTORY_MODE);
        // An existing path that is a plain file is fatal. A failed mkdirs is only logged, and
        // later reads and writes then fail one by one.
        if (mDirectory.exists() && !mDirectory.isDirectory()) {
            throw new IllegalStateException("Path `" + mDirectory.getAbsolutePath() + "` does not point to a directory");
        }
        if (!mDirectory.exists() && !mDirectory.mkdirs()) {
            Log.e(TAG, "Could not create directory `" + mDirectory.getAbsolutePath() + "`.");
        }
    }

    public synchronized void forceCheck(Context context) {
        // The database queries run on the calling thread. Only deleting and downloading happen on
        // worker threads.
        String[] urls = loadImageUrls(context);
        filterLocalCacheAsync(urls);
    }

    private synchronized void filterLocalCacheAsync(String[] urls) {
        List<URL> newUrls = new LinkedList<>();
        // A malformed URL is logged and skipped, so it is never downloaded and keeps no file from
        // deletion.
        for (String url : urls) {
            try {
                newUrls.add(new URL(url));
            } catch (MalformedURLException e) {
                Log.e(TAG, "Could not filter file: " + e.getMessage());
            }
        }
        filterLocalCacheAsync(newUrls);
    }

    /**
     * Example: with a.svg and b.svg cached and URLs ending in a.svg and c.svg, a.svg is kept,
     * b.svg is deleted and c.svg is downloaded.
     */
    private synchronized void filterLocalCacheAsync(Iterable<URL> urls) {
        List<URL> urlsToDownload = new LinkedList<>();
        List<String> existingPaths = new LinkedList<>();
        for (URL url : urls) {
            // The URL may still use http, while load saves under the https form. getFile ignores
            // the scheme, so both forms map to the same file.
            if (isLocally(url)) {
                existingPaths.add(getFile(url).toString());
            } else {
                urlsToDownload.add(url);
            }
        }
        File[] allFiles = mDirectory.listFiles();
        // listFiles returns null on an I/O error. Treating that as an empty array means nothing is
        // deleted.
        if (allFiles == null) {
            allFiles = new File[0];
        }
        List<File> filesToDelete = new LinkedList<>();
        for (File file : allFiles) {
            // Subdirectories are never deleted. The match compares a kept file's toString with
            // this absolute path, and the two agree while mDirectory is absolute.
            if (file.isFile() && !contains(existingPaths, file.getAbsolutePath())) {
                filesToDelete.add(file);
            }
        }
        // Both threads run alongside each other and the caller, and forceCheck returns without
        // waiting for either. The files to download were absent when the directory was listed, so
        // they are not among the files to delete.
        new FileDeleteWorker(filesToDelete).start();
        new FileDownloadWorker(urlsToDownload).start();
    }

    /**
     * A linear scan using equals, so the cost grows with the number of cached URLs.
     */
    private boolean contains(List<String> values, String value) {
        for (String tryValue : values) {
            if (tryValue.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads file from either cache or URL. When downloading, caching also occurs.
     *
     * @param url file URL.
     * @return file content.
     */
    public String load(String url) {
        String result;
        try {
            result = load(new URL(url));
        } catch (MalformedURLException e) {
            Log.e(TAG, "Could not load file: " + e.getMessage());
            result = null;
        }
        return result;
    }

    @Override
    public String load(URL url) {
        String result;
        try {
            URL secureUrl = new URL(url.toString().replace("http:", "https:"));
            result = super.load(secureUrl);
            File file = getFile(secureUrl);
            // Only newly downloaded content is saved. A save failure is logged, and the content is
            // still returned.
            if (!file.exists()) {
                trySave(secureUrl, result);
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not load file: " + e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * A malformed URL counts as not cached.
     */
    private boolean isLocally(String url) {
        boolean result;
        try {
            result = isLocally(new URL(url));
        } catch (MalformedURLException e) {
            Log.e(TAG, "Could not find file: " + e.getMessage());
            result = false;
        }
        return result;
    }

    private boolean isLocally(URL url) {
        return getFile(url).exists();
    }

    /**
     * Turns a save error into a false result after logging it, so callers never see an
     * IOException.
     */
    private boolean trySave(URL url, String content) {
        boolean success;
        try {
            save(url, content);
            success = true;
        } catch (IOException e) {
            Log.e(TAG, "Could not save file: " + e.getMessage());
            success = false;
        }
        return success;
    }

    @Override
    protected File getFile(URL url) {
        String filename = FilenameUtils.getBaseName(url.toString());
        String extension = FilenameUtils.getExtension(url.toString());
        if (!extension.isEmpty()) {
            filename += "." + extension;
        }
        return new File(mDirectory, filename);
    }

    private static String[] loadImageUrls(Context context) {
        List<Pair<SQLiteDatabase, DatabaseValueGrabber.DatabaseRecord[]>> sources = new LinkedList<>();
        // Every supported language database is queried with the same records, and
        // DatabaseValueGrabber combines the values into one array.
        for (String language : Language.SUPPORTED_LANGUAGES) {
            SQLiteDatabase database = DatabaseHelper.getInstance(context, language).getReadableDatabase();
            sources.add(new Pair<>(database, DATABASE_RECORDS));
        }
        return DatabaseValueGrabber.grabValues(sources);
    }

    /**
     * Deletes a fixed array of files taken at construction. Each failure is logged and does not
     * stop the loop.
     */
    private class FileDeleteWorker extends Thread {
        private final File[] mFiles;

        public FileDeleteWorker(List<File> files) {
            this(files.toArray(new File[files.size()]));
        }

        public FileDeleteWorker(File[] files) {
            mFiles = files;
        }

        @Override
        public void run() {
            for (File file : mFiles) {
                if (!file.delete()) {
                    Log.e(TAG, "Could not delete file `" + file.getAbsolutePath() + "`.");
                }
            }
        }
    }

    /**
     * Downloads one URL after another on its own thread through the outer load, which caches each
     * result. Failures are only logged there.
     */
    private class FileDownloadWorker extends Thread {
        private final URL[] mUrls;

        public FileDownloadWorker(List<URL> urls) {
            this(urls.toArray(new URL[urls.size()]));
        }

        public FileDownloadWorker(URL[] urls) {
            mUrls = urls;
        }

        @Override
        public void run() {
            for (URL url : mUrls) {
                load(url);
            }
        }
    }
}
