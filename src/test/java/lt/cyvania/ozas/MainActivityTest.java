/*
 * Robolectric tests of how MainActivity starts and how its drawer navigates. The first test starts
 * with no data. It checks that a dialog shows while the update runs, that the dialog is gone once
 * DataUpdates has a timestamp, and then reads the working hours from the current activity. The
 * second test loads data first and opens the news screen from the drawer. It then checks that back
 * returns to AboutOzasFragment and that a second back finishes the activity.
 */
package lt.cyvania.ozas;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apphost.AppHost;
import lt.cyvania.ozas.database.DataUpdates;
import lt.cyvania.ozas.fragments.AboutOzasFragment;
import lt.cyvania.ozas.fragments.NewsListFragment;
import lt.cyvania.ozas.v2.OzasApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each test starts from the state AppHost.newProcess sets up and
        // not from the previous test's state.
        AppHost.newProcess();
    }

    @Test
    public void firstStartShowsAboutTheCentreWithTheServersData() throws Exception {
        // The tests rely on the application under Robolectric being OzasApplication, so a wrong
        // application setup fails here first.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OzasApplication);
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No data has been loaded in this test, so the latest dialog right after setup is taken as
        // the download dialog.
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertTrue(downloading.isShowing());
        // Services the activity started run only when called here; until then no timestamp is
        // written, and the wait below could not end.
        AppHost.runStartedServices();
        AppHost.idleUntil(() -> DataUpdates.getLastTimestamp(first) > 0, 60000);
        // The timestamp can be written before the dialog is dismissed, so the looper idles a
        // little longer before the check.
        AppHost.idleFor(500);
        assertFalse(downloading.isShowing());

        // The hours are read from the activity currently on top rather than from first.
        Activity shown = AppHost.currentActivity();
        TextView hours = (TextView) shown.findViewById(R.id.workingHours);
        assertEquals("I-VII 10:00-22:00", hours.getText().toString());
    }

    @Test
    public void drawerItemOpensItsScreenAndBackReturnsToTheDefaultThenFinishes() throws Exception {
        AppHost.updateData();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleFor(200);

        AppHost.clickDrawerItem(activity, R.string.navigation_news);
        assertTrue(currentFragment(activity) instanceof NewsListFragment);
        // Zero back stack entries means the drawer swaps the screen without stacking it, so the
        // return on back below comes from the activity itself.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        AppHost.idleFor(200);
        assertTrue(currentFragment(activity) instanceof AboutOzasFragment);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // On the default screen, back finishes the activity at once, with no idle needed.
        assertTrue(activity.isFinishing());
    }

    private static Fragment currentFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }
}
