/*
 * The start command's launcher (see README): does the Android host's part under Robolectric and
 * no more. It starts the stand-in server, builds MainActivity (with the "content_uri" extra given
 * by the system property of that name, e.g. SHOPS/3), runs the services the app starts, idles
 * the main looper until the first data is stored, then prints the texts the screen shows and saves
 * a picture of it to target/screen.png.
 */
package apphost;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import lt.cyvania.ozas.database.DataUpdates;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + AppHost.server().baseUrl());
        String contentUri = System.getProperty("content_uri");
        AppHost.newProcess();
        Activity activity = AppHost.startMainActivity(
                contentUri == null || contentUri.isEmpty() ? null : contentUri);
        AppHost.runStartedServices();
        AppHost.idleUntil(() -> DataUpdates.getLastTimestamp(activity) > 0, 60000);
        // Lets the screen rebuild with the data and the images arrive.
        AppHost.idleFor(3000);
        AppHost.runStartedServices();
        AppHost.idleFor(2000);

        Activity shown = AppHost.currentActivity();
        View screen = shown.getWindow().getDecorView();
        System.out.println("Screen (" + shown.getClass().getSimpleName() + "):");
        for (String text : AppHost.texts(screen)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
