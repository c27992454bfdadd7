/*
 * Robolectric tests of CenterPlanActivity with native drawing. They open the plan from
 * MainActivity's drawer and switch floors both by the menu and by the landscape floor button. They
 * also centre a shop opened from its details, tap it, route to it from the entrance, and open a
 * plan that has no nodes. Each check waits in assertObjects until the latest dialog is hidden. It
 * then counts MapView's private mObjects list by class simple name and compares the result with an
 * expected string. field() reads private fields by reflection, and choose() and click() pick rows
 * by their text.
 */
package lt.cyvania.ozas.v2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import apphost.AppHost;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.MainActivity;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.models.Node;
import lt.cyvania.ozas.views.PathfinderControlsView;
import lt.cyvania.ozas.views.map.canvas.MapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// Real drawing: the SVG is rendered, and a shop polygon finds a tap by drawing itself.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CenterPlanActivityTest {
    /** Floor 1: four shops and an unused area, the entrance, the information picture, the SVG. */
    private static final String FLOOR_1 = "CircleObject=1 ImageObject=1 PictureObject=1 PolygonObject=5";

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        // Data is loaded before each test, so the floors, shops and route nodes exist in the
        // database.
        AppHost.updateData();
    }

    @Test
    public void drawerItemOpensThePlanWithTheFloorsObjectsAndSwitchesFloors() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.navigation_holder), main.getString(R.string.navigation_center_plan));
        // The drawer item starts CenterPlanActivity through an intent, which is taken from the
        // shadow and used to build the plan step by step.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<CenterPlanActivity> controller =
                Robolectric.buildActivity(CenterPlanActivity.class, intent).create().start();
        // Floor 1's picture is not cached yet, and nothing has arrived before the looper runs.
        assertEquals(0, ((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).getProgress());
        // postCreate, resume and visible finish the lifecycle that was split above, so the map is
        // laid out and drawn.
        controller.postCreate(null).resume().visible();
        CenterPlanActivity plan = controller.get();
        assertEquals("Centro planas", plan.getTitle().toString());
        assertObjects(plan, FLOOR_1);

        // Floor 2 from the menu: its four shops and unused area, no entrance, no pictures but the SVG.
        shadowOf(plan).clickMenuItem(R.id.floor);
        // choose picks the floor by its visible text in the dialog that the menu item opened.
        choose("2 aukštas");
        assertObjects(plan, "PictureObject=1 PolygonObject=5");

        // Turned (and so restarted on floor 1), the plan shows its floor button, which switches too.
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange builds a new activity instance, so plan must be replaced before
        // anything else is read.
        plan = controller.configurationChange(plan.getResources().getConfiguration()).get();
        assertObjects(plan, FLOOR_1);
        TextView floorButton = (TextView) plan.findViewById(R.id.flourChangeButton);
        assertEquals(View.VISIBLE, floorButton.getVisibility());
        assertEquals("1 aukštas", floorButton.getText().toString());
        floorButton.performClick();
        choose("2 aukštas");
        assertObjects(plan, "PictureObject=1 PolygonObject=5");
        assertEquals("2 aukštas", floorButton.getText().toString());
    }

    @Test
    public void shopOnTheMapIsCentredAndARouteToItCrossesBothFloors() throws Exception {
        Intent shop = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_CONTENT_URI, "SHOPS/201");
        // SHOPS/201 opens that shop's details screen, whose show-on-map button starts the plan for
        // the shop.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shop).setup().get();
        main.findViewById(R.id.buttonShowOnMap).performClick();
        CenterPlanActivity plan = Robolectric.buildActivity(CenterPlanActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        MapView map = (MapView) plan.findViewById(R.id.map);
        // Floor 2, with the shop highlighted over the four shops and the unused area, and its icon.
        assertObjects(plan, "PictureObject=1 PolygonObject=6");
        // The floor menu icon is compared pixel by pixel with the floor-two drawable, which shows
        // that the plan chose floor 2 itself.
        assertTrue(((BitmapDrawable) ((MenuItem) field(plan, "mMenuItem")).getIcon()).getBitmap()
                .sameAs(((BitmapDrawable) plan.getResources().getDrawable(R.drawable.ic_action_floor_two)).getBitmap()));

        // Once centred, a tap on the view's centre hits the shop; its logo opens the shop's details.
        AppHost.idleFor(1500);
        tapCentre(map);
        // The 1500 ms idle before the tap lets the centring finish; the tap then opens the shop's
        // dialog, whose logo starts MainActivity with the shop's content URI.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.logo).performClick();
        assertEquals("SHOPS/201", shadowOf(plan).getNextStartedActivity()
                .getStringExtra(MainActivity.EXTRA_CONTENT_URI));

        plan.findViewById(R.id.pathfinderControlFrom).performClick();
        // The start comes from a list, and the next tap on the still-centred shop picks it as the
        // end, which is confirmed in a dialog.
        choose("Pagrindinis įėjimas");
        tapCentre(map);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the route is found and drawn before the path fields are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Long> ids = new ArrayList<>();
        // Reads the private mVisiblePath's nodes by reflection, keeping the order in which the
        // route visits them.
        for (Node node : (List<Node>) field(field(plan, "mVisiblePath"), "nodes")) {
            ids.add(node.getId());
        }
        assertEquals(Arrays.asList(1001L, 1002L, 1006L, 2006L, 2003L, 2011L), ids);
        // The first comment shows floor 1 with the route's start; the last one floor 2 with its end.
        assertObjects(plan, "CircleObject=1 ImageObject=1 PathObject=1 PictureObject=1 PolygonObject=5 "
                + "StartPointObject=1 WalkerObject=1");
        List<String> comments = new ArrayList<>();
        TextView comment = (TextView) plan.findViewById(R.id.commentText);
        // Four comments are read, with next clicked after each one; the last click leaves the map
        // on the end floor checked below.
        for (int i = 0; i < 4; i++) {
            comments.add(comment.getText().toString());
            plan.findViewById(R.id.commentControlNext).performClick();
        }
        assertEquals(Arrays.asList("Pradėkite čia", "Prie fontano sukite į kairę.",
                "Kilkite eskalatoriumi į viršų.", "Jūs atvykote"), comments);
        assertObjects(plan, "EndPointObject=1 PathObject=1 PictureObject=1 PolygonObject=6 WalkerObject=1");
    }

    @Test
    public void aPlanWithoutNamedPlacesOpensWithNothingChosen() throws Exception {
        // Deleting all nodes leaves no named place that could be chosen as the start.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .delete("nodes", null, null);
        CenterPlanActivity plan = Robolectric.buildActivity(CenterPlanActivity.class).setup().get();
        // The value -1 means that no start place is chosen.
        assertEquals(-1, ((PathfinderControlsView) plan.findViewById(R.id.pathfinderControlsView)).getFromNodeId());
    }

    /** Waits until the floor has loaded, then compares the drawn objects counted by type. */
    private static void assertObjects(CenterPlanActivity plan, String expected) throws Exception {
        // The latest dialog is taken as the floor's loading dialog, and the floor counts as loaded
        // once that dialog is hidden.
        AppHost.idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
        assertEquals(expected, objectCounts((MapView) plan.findViewById(R.id.map)));
    }

    private static String objectCounts(MapView map) throws Exception {
        TreeMap<String, Integer> counts = new TreeMap<>();
        // The list is copied first, so the loop works on a snapshot.
        for (Object object : new ArrayList<>((List<?>) field(map, "mObjects"))) {
            counts.merge(object.getClass().getSimpleName(), 1, Integer::sum);
        }
        // The TreeMap sorts by class name, and stripping braces and commas turns {CircleObject=1,
        // ImageObject=1} into CircleObject=1 ImageObject=1, the same format as FLOOR_1.
        return counts.toString().replaceAll("[{},]", "").trim();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks up from the runtime class, so fields declared in a superclass such as MapView's
        // parent are found too.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // setAccessible allows private fields such as mObjects and mVisiblePath to be
                // read.
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    private static void tapCentre(MapView map) {
        long now = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        // A down and an up 50 ms apart at the same point make a tap at the view's centre.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Clicks the row with the given text in the latest dialog's list. */
    private static void choose(String text) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Plain list dialogs expose getListView; for a dialog with its own layout, the list is
        // found by R.id.list instead.
        ListView list = dialog.getListView() != null ? dialog.getListView()
                : (ListView) dialog.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(row).contains(text)) {
                // performItemClick with the row's adapter id fires the dialog's item listener just
                // as a user's choice would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    private static void click(View root, String text) {
        // Only the direct children of the navigation holder are searched, and a child matches if
        // any of its texts matches.
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (AppHost.texts(group.getChildAt(i)).contains(text)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("No item " + text);
    }
}
