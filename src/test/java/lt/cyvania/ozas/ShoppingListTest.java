/*
 * Drives the shopping list screen from MainActivity's drawer. The test creates a list in the
 * editor, checks an item, edits the text and deletes the list. Toolbar actions are clicked by
 * their position in actionbar_actions. edit types into the editor and presses back, which stores
 * the list. The empty-list hint must be visible before the first list is made and again after the
 * list is deleted.
 */
package lt.cyvania.ozas;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import apphost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void listIsCreatedEditedCheckedAndDeleted() throws Exception {
        AppHost.clickDrawerItem(mActivity, R.string.navigation_shopping_list);
        AppHost.idleFor(200);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.hint_create_notebook).getVisibility());

        action(0); // new
        // The body has padding spaces, an empty line and a repeated item, yet the list shows only
        // pienas and duona after the title: text is trimmed, empty lines are dropped and the
        // duplicate appears once.
        edit("Savaitgalis", " pienas\n\nduona\npienas ");
        CinemaTest.clickRow(list(), list().getItemIdAtPosition(0));
        assertEquals(Arrays.asList("Savaitgalis", "pienas", "duona"), AppHost.texts(mActivity.findViewById(R.id.fragmentHolder)));

        CinemaTest.clickRow(list(), list().getItemIdAtPosition(1)); // checks "duona"
        action(1); // edit
        // A null title leaves the title as it is; the new body keeps duona, whose check must
        // survive the edit, and adds sūris, which stays unchecked.
        edit(null, "duona\nsūris");
        assertEquals(2, list().getCount());
        assertTrue(checkBox(0).isChecked());
        assertFalse(checkBox(1).isChecked());

        action(0); // delete
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(300);
        assertEquals(0, list().getCount());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.hint_create_notebook).getVisibility());
    }

    /**
     * The same index means different actions on different screens: index 0 is new on the lists
     * screen and delete inside a list, and index 1 is edit.
     */
    private void action(int index) throws Exception {
        ((ViewGroup) mActivity.findViewById(R.id.actionbar_actions)).getChildAt(index).performClick();
        AppHost.idleFor(300);
    }

    /** Types into the open editor and goes back, which stores the list. */
    private void edit(String title, String body) throws Exception {
        if (title != null) {
            ((EditText) mActivity.findViewById(R.id.title)).setText(title);
        }
        ((EditText) mActivity.findViewById(R.id.body)).setText(body);
        mActivity.onBackPressed();
        AppHost.idleFor(300);
    }

    private ListView list() {
        return (ListView) mActivity.findViewById(R.id.list);
    }

    private CheckBox checkBox(int position) {
        ListView list = list();
        // Each row is built fresh from the adapter, so its check state comes from the adapter's
        // data and not from a recycled view.
        return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkbox);
    }
}
