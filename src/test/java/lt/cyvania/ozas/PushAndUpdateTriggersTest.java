/*
 * Robolectric tests of the things that start work from outside the UI. A GCM push broadcast
 * becomes a notification whose content intent reopens MainActivity at the pushed item.
 * Package-replaced and connectivity broadcasts start UpdateService. sendPush is shared by the push
 * tests and waits until notification 1 carries the pushed title. Each push posts under id 1, so a
 * later push replaces the earlier one.
 */
package lt.cyvania.ozas;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import apphost.AppHost;
import lt.cyvania.ozas.models.PushToken;
import lt.cyvania.ozas.services.UpdateService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndUpdateTriggersTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        mApp = RuntimeEnvironment.getApplication();
        // Data is loaded before each test, so the item ids in the pushed actions, such as 501 and
        // 301, exist.
        AppHost.updateData();
    }

    @Test
    public void pushWithActionBecomesNotificationWhoseTapOpensThatItemInTheStoppedApp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A paused and stopped activity plays the part of an app in the background when the push
        // arrives.
        controller.pause().stop();

        // The action extra is JSON with screen_id and item_id; screen 2 and item 501 lead to the
        // event checked below.
        sendPush("Savaitgalis", "{\"screen_id\":2,\"item_id\":501}");
        // Sending the notification's content intent acts as the tap, and the activity intent it
        // started is then taken from the application's shadow.
        shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1).contentIntent.send();
        Intent tap = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // A stopped activity gets the new intent before it restarts, as the system delivers it.
        controller.newIntent(tap).restart().start().resume();
        // Idles so that the fragment for the intent's item is built before its texts are read.
        AppHost.idleFor(500);

        assertTrue(AppHost.texts(controller.get().findViewById(R.id.fragmentHolder))
                .contains("Šeimos savaitgalis"));
    }

    @Test
    public void secondPushNotificationOpensTheSecondPushesItem() throws Exception {
        sendPush("Naujiena", "{\"screen_id\":4,\"item_id\":301}");
        // Both pushes use notification id 1, so the second replaces the first, and its tap carries
        // EVENTS/501 instead of the news item.
        sendPush("Savaitgalis", "{\"screen_id\":2,\"item_id\":501}");

        shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1).contentIntent.send();
        assertEquals("EVENTS/501", shadowOf(mApp).getNextStartedActivity()
                .getStringExtra(MainActivity.EXTRA_CONTENT_URI));
    }

    /** Sends a push as GCM delivers it and waits until its notification shows the title. */
    private void sendPush(String title, String action) throws Exception {
        mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", title).putExtra("body", "Ateikite").putExtra("action_open", action));
        AppHost.idleFor(100);
        // Started services run only when called here, so the notification can appear only after
        // this line.
        AppHost.runStartedServices();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        // Matching the title as well as the count keeps a second push from passing while the first
        // push's notification is still shown.
        AppHost.idleUntil(() -> notifications.size() > 0
                && title.equals(shadowOf(notifications.getNotification(1)).getContentTitle().toString()), 5000);
    }

    @Test
    public void appUpdateBroadcastRegistersAgainAndStartsTheUpdate() throws Exception {
        // Robolectric registers manifest receivers by action only, so a broadcast with data
        // reaches none: hand it to the receiver the manifest declares for the action.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:lt.cyvania.ozas"));
        for (BroadcastReceiver receiver : shadowOf(mApp).getReceiversForIntent(
                new Intent(Intent.ACTION_PACKAGE_REPLACED))) {
            // Each receiver registered for the bare action gets the intent that carries the
            // package data.
            receiver.onReceive(mApp, replaced);
        }
        // Waits for any started service, then checks that it is UpdateService and that a push
        // token has been stored.
        AppHost.idleUntil(() -> shadowOf(mApp).peekNextStartedService() != null, 5000);

        assertEquals(UpdateService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        assertNotNull(PushToken.load(mApp).getToken());
    }

    @Test
    public void connectivityBroadcastStartsTheUpdate() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idleUntil(() -> PushToken.load(mApp).getToken() != null, 5000);
        AppHost.idleFor(200);
        // The activity's own start-up starts services and obtains a token; clearing them here
        // means the service checked below can only come from the connectivity broadcast.
        shadowOf(mApp).clearStartedServices();

        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idleFor(100);

        assertEquals(UpdateService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }
}
