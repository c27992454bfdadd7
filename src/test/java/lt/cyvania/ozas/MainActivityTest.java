package lt.cyvania.ozas;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import lt.cyvania.ozas.database.DataUpdates;
import lt.cyvania.ozas.v2.OzasApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void firstStartShowsAboutTheCentreWithTheServersData() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OzasApplication);
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runStartedServices();
        AppHost.idleUntil(() -> DataUpdates.getLastTimestamp(first) > 0, 60000);
        AppHost.idleFor(500);

        Activity shown = AppHost.currentActivity();
        TextView hours = (TextView) shown.findViewById(R.id.workingHours);
        assertEquals("I-VII 10:00-22:00", hours.getText().toString());
    }
}
