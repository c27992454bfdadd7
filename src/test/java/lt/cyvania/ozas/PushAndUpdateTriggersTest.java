package lt.cyvania.ozas;

import android.app.Application;
import android.app.Notification;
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
        AppHost.updateData();
    }

    @Test
    public void pushWithActionBecomesNotificationWhoseTapOpensThatItemInTheStoppedApp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();

        mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Savaitgalis").putExtra("body", "Ateikite")
                .putExtra("action_open", "{\"screen_id\":2,\"item_id\":501}"));
        AppHost.idleFor(100);
        AppHost.runStartedServices();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        AppHost.idleUntil(() -> notifications.size() > 0, 5000);

        Notification notification = notifications.getNotification(1);
        assertEquals("Savaitgalis", shadowOf(notification).getContentTitle().toString());
        notification.contentIntent.send();
        Intent tap = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // A stopped activity gets the new intent before it restarts, as the system delivers it.
        controller.newIntent(tap).restart().start().resume();
        AppHost.idleFor(500);

        assertTrue(AppHost.texts(controller.get().findViewById(R.id.fragmentHolder))
                .contains("Šeimos savaitgalis"));
    }

    @Test
    public void appUpdateBroadcastRegistersAgainAndStartsTheUpdate() throws Exception {
        // Robolectric registers manifest receivers by action only, so a broadcast with data
        // reaches none: hand it to the receiver the manifest declares for the action.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:lt.cyvania.ozas"));
        for (BroadcastReceiver receiver : shadowOf(mApp).getReceiversForIntent(
                new Intent(Intent.ACTION_PACKAGE_REPLACED))) {
            receiver.onReceive(mApp, replaced);
        }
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
        shadowOf(mApp).clearStartedServices();

        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idleFor(100);

        assertEquals(UpdateService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }
}
