/*
 * Checks that when downloadBitmap throws, loadBitmap passes the exception on, and a later load of
 * the same URL downloads again instead of keeping the failed attempt.
 */
package lt.weltatra.android.utils.network;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class BaseImageManagerTest {

    @Test
    public void aLoadThatThrowsLeavesTheUrlToBeLoadedAgain() throws Exception {
        final Bitmap image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        final int[] downloads = {0};
        final BaseImageManager manager = new BaseImageManager(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "images"), 1) {
            @Override
            protected Bitmap downloadBitmap(URL url) {
                // Counts every call, so only the first one throws and any later one returns the
                // bitmap.
                if (downloads[0]++ == 0) {
                    throw new IllegalStateException("Decoding failed");
                }
                return image;
            }
        };
        assertThrows(IllegalStateException.class, () -> manager.loadBitmap("http://localhost/a.png"));
        // assertSame shows the second call reached downloadBitmap again and handed back its
        // bitmap.
        assertSame(image, manager.loadBitmap("http://localhost/a.png"));
    }
}
