/*
 * Stand-in for the Android host's part that Robolectric leaves out: it starts the stand-in web API
 * server (stubs/server) once per JVM and points the app at it, runs the services that the app
 * starts (Robolectric only records startService), and idles the main looper while the app works.
 * Used by the start command (AppLauncher) and by the tests.
 */
package apphost;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.MainActivity;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.models.Language;
import lt.cyvania.ozas.network.UpdatesManager;
import lt.cyvania.ozas.services.UpdateService;
import stubserver.ApiServer;

public final class AppHost {

    private static ApiServer sServer;
    private static final Map<Class<?>, ServiceController<? extends Service>> sServices = new HashMap<>();
    private static int sStartId = 0;

    private AppHost() {
    }

    /**
     * Starts the stand-in server on free ports of this machine, once, and sets the system property
     * that AppBuildConfig reads, before the app's classes first read it.
     */
    public static synchronized ApiServer server() throws Exception {
        if (sServer == null) {
            sServer = ApiServer.start(0);
            System.setProperty("ozas.service_url", sServer.baseUrl());
        }
        return sServer;
    }

    /**
     * Clears the app's process-wide singletons, as a new process would have them, so that each
     * test starts on a fresh app (Robolectric gives each test new files but keeps static fields).
     */
    public static void newProcess() throws Exception {
        // An update still running from the last test would write into this test's databases.
        long end = System.currentTimeMillis() + 60000;
        while (updating() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // A process that ends closes its databases; left open, the finalizer would close their
        // native connections on its own thread while this test's update writes.
        Field helpers = DatabaseHelper.class.getDeclaredField("sInstances");
        helpers.setAccessible(true);
        for (Object helper : ((Map<?, ?>) helpers.get(null)).values()) {
            ((DatabaseHelper) helper).close();
        }
        String[][] fields = {
                {"lt.cyvania.ozas.DatabaseHelper", "sInstances"},
                {"lt.cyvania.ozas.network.UpdatesManager", "sInstance"},
                {"lt.cyvania.ozas.network.SvgManager", "sInstance"},
                {"lt.cyvania.ozas.network.FavouritesChangesManager", "sInstance"},
                {"lt.cyvania.ozas.models.FavouriteShopChanges", "sInstance"},
                {"lt.cyvania.ozas.helpers.ImageSizeHelper", "sInstance"},
        };
        for (String[] field : fields) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, f.getType() == Map.class ? new HashMap<>() : null);
        }
        sServices.clear();
        server();
    }

    /**
     * Starts each service that the app asked to start, until none is left, as the system would:
     * a service is created once and later starts go to the same instance.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = Shadows.shadowOf(application).getNextStartedService()) != null) {
            Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = sServices.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                sServices.put(type, service);
            }
            service.withIntent(intent).startCommand(0, ++sStartId);
        }
    }

    /**
     * Runs the app's update service, as a start or a push would, and waits until it has stored
     * the server's data in every language's database.
     */
    public static void updateData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        updateAfter(() -> context.startService(new Intent(context, UpdateService.class)));
    }

    /**
     * Does what makes the app start its update service, runs the service and waits until it has
     * stored the server's data in every language's database.
     */
    public static void updateAfter(Runnable action) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long[] runs = new long[Language.SUPPORTED_LANGUAGES.length];
        for (int i = 0; i < runs.length; i++) {
            runs[i] = storedUpdates(context, Language.SUPPORTED_LANGUAGES[i]);
        }
        action.run();
        runStartedServices();
        idleUntil(() -> {
            for (int i = 0; i < runs.length; i++) {
                if (storedUpdates(context, Language.SUPPORTED_LANGUAGES[i]) <= runs[i]) {
                    return false;
                }
            }
            return !updating();
        }, 60000);
    }

    /**
     * Whether the update service has a run going or queued (a start during a run queues another),
     * or the data update is still working.
     */
    private static boolean updating() throws Exception {
        if (UpdatesManager.getInstance(RuntimeEnvironment.getApplication()).isWorking()) {
            return true;
        }
        ServiceController<? extends Service> service = sServices.get(UpdateService.class);
        if (service == null) {
            return false;
        }
        Field worker = UpdateService.class.getDeclaredField("mWorker");
        worker.setAccessible(true);
        synchronized (service.get()) {
            return worker.get(service.get()) != null;
        }
    }

    private static long storedUpdates(Context context, String language) {
        return DatabaseUtils.queryNumEntries(
                DatabaseHelper.getInstance(context, language).getReadableDatabase(), "data_updates");
    }

    /**
     * Idles the main looper until the condition holds; fails after the given time.
     */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Runs what is due and moves the app's clock on, so animations and delays progress.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Idles the main looper for the given time, so background work can hand its results on.
     */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end, millis + 1000);
    }

    /**
     * The resumed activity, as the system tracks it (it changes when an activity is recreated).
     */
    public static Activity currentActivity() {
        Collection<Activity> resumed = ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED);
        return resumed.isEmpty() ? null : resumed.iterator().next();
    }

    /**
     * Starts MainActivity as the launcher or a notification would, with the given "content_uri"
     * extra (none when null), and lets it settle.
     */
    public static MainActivity startMainActivity(String contentUri) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (contentUri != null) {
            intent.putExtra(MainActivity.EXTRA_CONTENT_URI, contentUri);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleFor(300);
        return activity;
    }

    /**
     * Clicks the item of MainActivity's navigation drawer that has the given label, as a user
     * would, and lets the app handle it.
     */
    public static void clickDrawerItem(Activity activity, int labelId) throws Exception {
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.navigation_holder);
        String label = activity.getString(labelId);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = (TextView) items.getChildAt(i).findViewById(android.R.id.text1);
            if (text != null && label.equals(text.getText().toString())) {
                items.getChildAt(i).performClick();
                idleFor(100);
                return;
            }
        }
        throw new AssertionError("No drawer item " + label);
    }

    /**
     * The texts of the shown text views under the given view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collectTexts(view, result);
        return result;
    }

    private static void collectTexts(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                result.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), result);
            }
        }
    }
}
