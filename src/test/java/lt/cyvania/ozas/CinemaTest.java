/*
 * Robolectric tests of the cinema screens, driven through MainActivity opened at a content path.
 * Before each test, setUp calls AppHost.newProcess then AppHost.updateData, so every test reads
 * the same loaded data. Tests open a screen, click rows by item id through clickRow, and check the
 * counts and texts of the views that result. Expected dates are computed from the current day, so
 * the checks hold on whatever day the tests run.
 */
package lt.cyvania.ozas;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

import apphost.AppHost;
import lt.cyvania.ozas.fragments.AboutOzasFragment;
import lt.cyvania.ozas.helpers.DateHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CinemaTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.updateData();
    }

    @Test
    public void cinemaShopOpensTheCinemaTabsAndXplanetItsOwnPage() throws Exception {
        Activity activity = AppHost.startMainActivity("SHOPS");
        // Row 201 opens with three tabs and a grid of three items.
        clickRow(activity.findViewById(R.id.list), 201);
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tabList);
        assertEquals(3, tabs.getChildCount());
        assertEquals(3, ((GridView) activity.findViewById(R.id.grid)).getCount());

        // Calendar: a page per day from today (yesterday's show left out); today has 7 shows.
        tabs.getChildAt(1).performClick();
        AppHost.idleFor(300);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(7, ((ListView) pager.getChildAt(0)).getCount());

        activity.onBackPressed();
        AppHost.idleFor(300);
        // Back returns to the shop list, where row 202 opens its own page, recognised by its
        // description text.
        clickRow(activity.findViewById(R.id.list), 202);
        assertTrue(AppHost.texts(activity.findViewById(R.id.fragmentHolder)).contains("Boulingas, biliardas ir žaidimai."));
    }

    @Test
    public void movieShowsItsTimesFromTodayWith3DMarked() throws Exception {
        Activity activity = AppHost.startMainActivity("MOVIES");
        clickRow(activity.findViewById(R.id.grid), 602);
        Calendar day = Calendar.getInstance();
        String today = DateHelper.toLiteralDateString(activity, day);
        day.add(Calendar.DATE, 1);
        String tomorrow = DateHelper.toLiteralDateString(activity, day);
        day.add(Calendar.DATE, 1);
        // Texts alternate a day heading and that day's times; a 3D show has 3D right after its
        // time in the same text, so 15:30 in 3D reads 15:303D.
        assertEquals(Arrays.asList(today, "15:303D 21:00", tomorrow, "16:00 21:303D",
                DateHelper.toLiteralDateString(activity, day), "20:00"),
                AppHost.texts(activity.findViewById(R.id.timesContainer)));
    }

    @Test
    public void unknownMovieAsFirstScreenGoesBackToTheDefaultScreen() throws Exception {
        // A movie id that matches nothing, given as the first screen, leaves the About screen
        // shown.
        MainActivity activity = AppHost.startMainActivity("MOVIES/9999");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder)
                instanceof AboutOzasFragment);
    }

    /**
     * Finds the position whose item id equals id, clicks a view built fresh for it and pauses;
     * fails the test if no row has that id. Matching by id keeps the tests independent of row
     * order.
     */
    static void clickRow(Object list, long id) throws Exception {
        AdapterView<?> view = (AdapterView<?>) list;
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemIdAtPosition(i) == id) {
                view.performItemClick(view.getAdapter().getView(i, null, view), i, id);
                AppHost.idleFor(300);
                return;
            }
        }
        fail("No row " + id);
    }
}
