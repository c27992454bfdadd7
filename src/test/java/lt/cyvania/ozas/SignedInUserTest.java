/*
 * Robolectric tests of features that need a signed-in user: signing in and out on the settings
 * screen, finding and claiming a gift, voting once, and sending a favourite shop to the server.
 * setUp loads data and builds MainActivity. signIn opens Settings, clicks the login button inside
 * AppHost.updateAfter and returns the settings view. Most waits go through idleUntil with settle()
 * first in the condition, so the main looper's clock moves 300 ms on every check. shown() reads
 * whichever fragment sits in fragmentHolder after each step.
 */
package lt.cyvania.ozas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apphost.AppHost;
import lt.cyvania.ozas.fragments.FlipboardFragment;
import lt.cyvania.ozas.fragments.GiftCheckFragment;
import lt.cyvania.ozas.fragments.ShopFragment;
import lt.cyvania.ozas.helpers.ContentUri;
import lt.cyvania.ozas.models.FacebookUser;
import lt.cyvania.ozas.models.FavouriteShopChanges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignedInUserTest {

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.updateData();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void signInShowsTheNameAndRegistersTheTokenAndSignOutClearsIt() throws Exception {
        View settings = signIn();
        FacebookUser user = FacebookUser.load(mActivity);
        // The name must be non-empty first; otherwise the comparison with the shown name could
        // pass with nothing shown at all.
        assertFalse(user.getName().isEmpty());
        assertEquals(user.getName(), text(settings, R.id.facebookUserName));
        assertEquals(mActivity.getString(R.string.button_logout), text(settings, R.id.facebookLoginButton));
        // The server serves prizes only to a registered token.
        assertNotNull(GiftCheckFragment.requestGifts(mActivity).gifts);

        // The same button now signs out: it clears the stored access token, empties the name field
        // and turns the label back to login.
        settings.findViewById(R.id.facebookLoginButton).performClick();
        assertNull(FacebookUser.load(mActivity).getAccessToken());
        assertEquals("", text(settings, R.id.facebookUserName));
        assertEquals(mActivity.getString(R.string.button_login), text(settings, R.id.facebookLoginButton));
    }

    @Test
    public void giftFoundAndClaimedThenTrendingOpensTheShop() throws Exception {
        signIn();
        View giftIcon = mActivity.findViewById(R.id.icon_gift);
        // The gift icon starts hidden, and the test expects it to turn visible once the drawer is
        // open.
        assertEquals(View.GONE, giftIcon.getVisibility());
        // Opened as a swipe would open it: the animation needs drawing, which the host skips.
        ((DrawerLayout) mActivity.findViewById(R.id.drawer_layout))
                .openDrawer(mActivity.findViewById(R.id.navigation_frame), false);
        // settle() comes first so the looper advances on every check, even while the icon is still
        // hidden.
        AppHost.idleUntil(() -> settle() && giftIcon.getVisibility() == View.VISIBLE, 10000);

        giftIcon.performClick();
        AppHost.idleUntil(() -> settle() && mActivity.findViewById(R.id.buttonClaim) != null, 10000);
        assertEquals("Nemokama kava Kavinuke", text(mActivity.getWindow().getDecorView(), R.id.description));
        // The remaining count is read before the claim and read again after a later reopen, to
        // check that it fell by one.
        int left = giftsLeft();
        mActivity.findViewById(R.id.buttonClaim).performClick();
        // Confirming the claim dialog moves the activity to FlipboardFragment and shows a success
        // alert, which the next lines wait for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> settle() && shown() instanceof FlipboardFragment, 10000);
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.alert_claim_gift_success),
                Shadows.shadowOf(success).getMessage().toString());

        ViewGroup pager = (ViewGroup) shown().getView().findViewById(R.id.viewPager);
        // Pages reach the view pager only after loading and layout, so the test waits until it has
        // a child.
        AppHost.idleUntil(() -> settle() && pager.getChildCount() > 0, 10000);
        View page = pager.getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.price).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.shopLogo).getVisibility());
        // Clicking a trending page that shows a price and a shop logo opens ShopFragment.
        page.performClick();
        AppHost.idleUntil(() -> settle() && shown() instanceof ShopFragment, 10000);

        giftIcon.performClick();
        AppHost.idleUntil(() -> settle() && mActivity.findViewById(R.id.buttonClaim) != null, 10000);
        // Reopening the gift screen reads the count again, so one fewer shows that the claim was
        // counted.
        assertEquals(left - 1, giftsLeft());
        // Recreated, as after a process restore, the gift screen comes back without its setter.
        mActivity.recreate();
        // Only the recreation itself is tested here: the test passes if the restored gift screen
        // starts without throwing.
        AppHost.idleFor(100);
    }

    @Test
    public void voteIsCountedOnceAndASecondVoteIsRefused() throws Exception {
        signIn();
        AppHost.clickDrawerItem(mActivity, R.string.navigation_votes_game);
        settle();
        ExpandableListView list = (ExpandableListView) mActivity.findViewById(R.id.list);
        // The loaded data holds three groups; waiting for that count keeps the test from reading
        // an empty or half-set adapter.
        AppHost.idleUntil(() -> settle() && list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == 3, 10000);
        ExpandableListAdapter before = list.getExpandableListAdapter();
        // Rows are built from the adapter as it is before any vote, and the first row supplies the
        // starting count.
        View first = before.getGroupView(0, false, null, list);
        View second = before.getGroupView(1, false, null, list);
        // The count text can carry spaces, so it is trimmed before parsing.
        int votes = Integer.parseInt(text(first, R.id.votesCountValue).trim());

        vote(list, first);
        assertEquals(mActivity.getString(R.string.votes_game_vote_accepted), ShadowToast.getTextOfLatestToast());
        // Each vote installs a new adapter, so rows are rebuilt from the current adapter instead
        // of reusing the old views.
        View voted = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals(votes + 1, Integer.parseInt(text(voted, R.id.votesCountValue).trim()));
        assertFalse(voted.findViewById(R.id.voteForParticipant).isEnabled());

        // A row shown before the vote still offers its button.
        vote(list, second);
        assertEquals(mActivity.getString(R.string.votes_game_user_already_voted), ShadowToast.getTextOfLatestToast());
        voted = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        // The count stays exactly one above the start, so the refused vote changed nothing.
        assertEquals(votes + 1, Integer.parseInt(text(voted, R.id.votesCountValue).trim()));
    }

    @Test
    public void favouriteShopIsSentToTheServer() throws Exception {
        signIn();
        mActivity.openFragment(new ContentUri(ContentUri.Screen.SHOPS, 101).createFragment(), true);
        settle();
        ((ViewGroup) mActivity.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
        // Marking the favourite only records a pending change on the device until the update
        // service sends it.
        assertFalse(FavouriteShopChanges.load(mActivity).isEmpty());

        // Nothing else starts an update in this test, so it is started directly and its services
        // are run.
        mActivity.startUpdateService();
        AppHost.runStartedServices();
        // Pending changes are cleared only when the server took them.
        AppHost.idleUntil(() -> FavouriteShopChanges.load(mActivity).isEmpty(), 10000);
    }

    /** Opens Settings from the drawer, signs in there and lets the update service register. */
    private View signIn() throws Exception {
        AppHost.clickDrawerItem(mActivity, R.string.navigation_settings);
        settle();
        View settings = shown().getView();
        // Waits for the whole update run that signing in starts, not only the registration, so
        // no screen reads a table while the run rewrites it.
        AppHost.updateAfter(() -> settings.findViewById(R.id.facebookLoginButton).performClick());
        // The registration flag is read only after the whole update run has finished.
        assertTrue(FacebookUser.load(mActivity).isRegistered());
        return settings;
    }

    /** Votes from the row, confirms, and waits for the outcome and the reloaded list. */
    private void vote(ExpandableListView list, View row) throws Exception {
        ExpandableListAdapter shown = list.getExpandableListAdapter();
        row.findViewById(R.id.voteForParticipant).performClick();
        settle();
        // Toasts are reset after the dialog opens, so the wait below counts only the toast that
        // shows the vote's outcome.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter is compared by reference with the one taken before the click, so the wait
        // ends only after the list has been reloaded.
        AppHost.idleUntil(() -> settle() && ShadowToast.shownToastCount() > 0
                && list.getExpandableListAdapter() != shown, 10000);
    }

    private int giftsLeft() {
        // All non-digits are stripped, so a label such as Left 3 gives 3.
        return Integer.parseInt(text(mActivity.getWindow().getDecorView(), R.id.left_count).replaceAll("\\D", ""));
    }

    private Fragment shown() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    /** Lets the main looper's clock run, for animations, layout and delayed posts. */
    private static boolean settle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return true;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
