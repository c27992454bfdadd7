/*
 * Reads and writes text for a URL through a local file that subclasses choose with getFile, and
 * falls back to the network when that file is missing. Reads go through openStream, which prefers
 * the local copy. save writes to that same file, so a later load of the URL reads from disk.
 */
package lt.cyvania.ozas.network;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Used to load and save data in file system.
 */
public abstract class BaseFileManager {
    private static final String TAG = BaseFileManager.class.getSimpleName();

    protected String load(URL url) throws IOException {
        InputStream stream = openStream(url);
        try {
            // IOUtils.toString reads the whole stream into memory. The finally block closes the
            // stream even if reading throws.
            return IOUtils.toString(stream);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    protected void save(URL url, String content) throws IOException {
        File file = getFile(url);
        FileUtils.writeStringToFile(file, content);
        Log.i(TAG, "Saved `" + url.toString() + "` as `" + file.getAbsolutePath() + "`");
    }

    protected InputStream openStream(URL url) throws IOException {
        File file = getFile(url);
        // The file chosen by getFile wins. The network is used only when no such file exists.
        return file.exists() ? new FileInputStream(file) : url.openStream();
    }

    protected abstract File getFile(URL url);
}
