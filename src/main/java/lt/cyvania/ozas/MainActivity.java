/*
 * Hosts the main screen: a navigation drawer listing every NavigationItem and a content area where
 * one fragment at a time is swapped in. Drawer clicks, the gift icon and a content-URI intent
 * extra all end in openFragment, which either clears the back stack for top-level screens or
 * pushes onto it, and records which drawer item was last opened at top level. The back key goes
 * first to registered OnBackKeyObservers, then pops the fragment stack, then returns to the OZAS
 * screen, and only from there leaves the activity. Opening the drawer also starts an asynchronous
 * gift check that shows or hides the gift icon.
 */
package lt.cyvania.ozas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lt.cyvania.ozas.fragments.AboutOzasFragment;
import lt.cyvania.ozas.fragments.CenterPlanFragment;
import lt.cyvania.ozas.fragments.DirectionsFragment;
import lt.cyvania.ozas.fragments.EventsFragment;
import lt.cyvania.ozas.fragments.GiftCheckFragment;
import lt.cyvania.ozas.fragments.NewsListFragment;
import lt.cyvania.ozas.fragments.NotebooksFragment;
import lt.cyvania.ozas.fragments.PromotionsFragment;
import lt.cyvania.ozas.fragments.RestaurantsFragment;
import lt.cyvania.ozas.fragments.SettingsFragment;
import lt.cyvania.ozas.fragments.ShopsFragment;
import lt.cyvania.ozas.fragments.SupercardFragment;
import lt.cyvania.ozas.fragments.VotesGameFragment;
import lt.cyvania.ozas.helpers.ContentUri;
import lt.cyvania.ozas.helpers.OnBackKeyObservable;
import lt.cyvania.ozas.helpers.OnBackKeyObserver;
import lt.cyvania.ozas.helpers.SoftInput;
import lt.cyvania.ozas.v2.CenterPlanActivity;

public class MainActivity extends BaseNavigationDrawerActivity implements GiftCheckFragment.OnGiftsCheckedListener {

    /**
     * Screen shown at start-up and the one the back key falls back to before the app is closed.
     */
    private static final NavigationItem DEFAULT_ITEM = NavigationItem.OZAS;
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Pass to this activity on class creation to open this URL.
     */
    public static final String EXTRA_CONTENT_URI = "content_uri";

    /**
     * App wide shared preference object.
     */
    public static SharedPreferences sharedPreferences;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Observers registered by fragments; they get the back key before any fragment is popped.
     */
    private final OnBackKeyObservable mOnBackKeyObservable = new OnBackKeyObservable();
    /**
     * Drawer item of the last stack-clearing open, or null when that fragment matches no item;
     * onBackPressed compares it with DEFAULT_ITEM.
     */
    private NavigationItem mLastItemOpened = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "OnCreate()");

        // Reassigned on every onCreate, so the static field is only set once this activity has
        // been created at least once.
        sharedPreferences = getSharedPreferences("lt.cyvania.ozas", Context.MODE_PRIVATE);

        initDrawerToggle();

        // The content layout must be set before fillNavigation and the gift icon lookup, since
        // both find views inside it.
        setContent(R.layout.activity_main_old);
        setNavigation(R.layout.navigation);
        fillNavigation();

        // The gift icon starts with no fixed visibility here; onGiftsChecked shows it only once a
        // check finds gifts.
        getNavigationHolder().findViewById(R.id.icon_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGiftCheckFragment();
            }
        });
        startUpdateService();

        // The default screen is opened first, so a content URI in the launch intent then replaces
        // it with a cleared stack.
        if (DEFAULT_ITEM != null) {
            openFragment(DEFAULT_ITEM);
        }

        // Reuses the new-intent path so a launch intent carrying EXTRA_CONTENT_URI is handled the
        // same way as one delivered to a running instance.
        onNewIntent(getIntent());
    }

    private void initDrawerToggle() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.button_login, /* "open drawer" description for accessibility */
                R.string.button_logout  /* "close drawer" description for accessibility */
        ) {
            // Forwarding to the activity's own hooks lets the keyboard be hidden whenever the
            // drawer settles open or closed.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                MainActivity.this.onDrawerClosed();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainActivity.this.onDrawerOpened();
                // This activity is the listener, so the result arrives in onGiftsChecked; each
                // drawer open triggers a new check.
                GiftCheckFragment.checkGiftAsync(MainActivity.this, MainActivity.this);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onGiftsChecked(GiftCheckFragment.GiftsCheckResult result) {
        // A null result, null list or empty list all hide the icon; GONE also frees its space in
        // the drawer.
        boolean hasGifts = result != null && result.gifts != null && !result.gifts.isEmpty();
        getNavigationHolder().findViewById(R.id.icon_gift).setVisibility(hasGifts ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without the extra are ignored, so plain re-launches keep the current screen.
        String contentUri = intent.getStringExtra(EXTRA_CONTENT_URI);
        if (contentUri != null) {
            Log.v(TAG, "ContentURI extra=`" + contentUri + "`.");

            Fragment fragment = new ContentUri(contentUri).createFragment();
            if (fragment == null) {
                Log.e(TAG, "No fragment was created for `" + contentUri + "`.");
            } else {
                // Content-URI screens clear the stack; since findNavigationItem gives null for
                // most such fragments, back from them goes to the default screen.
                openFragment(fragment, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The order matters: an observer that handles the key stops everything, a popped fragment
     * stops the fallback, and the activity only finishes when the default screen is already the
     * top-level one.
     */
    @Override
    public void onBackPressed() {
        // Close text input if it is opened.
        closeTextInputIfOpen();

        // If back key handlers were registered, use them.
        // If no fragment was popped, replace current fragment with default fragment.
        if (!mOnBackKeyObservable.notifyBackKey() && !popFragment()) {
            // For example, after opening SHOPS from the drawer the stack is empty, so back opens
            // OZAS; a second back then finishes the activity.
            if (mLastItemOpened != DEFAULT_ITEM) {
                openFragment(DEFAULT_ITEM);
            } else {
                // Close the app.
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDrawerOpened() {
        super.onDrawerOpened();
        closeTextInputIfOpen();
    }

    @Override
    protected void onDrawerClosed() {
        super.onDrawerClosed();
        closeTextInputIfOpen();
    }

    /**
     * Kill current activity and start a new instance.
     * Opens specified fragment on create.
     */
    public void recreate(String startingUri) {
        // Reuses the launch intent, so its other extras and flags carry over to the new instance,
        // where onCreate passes it to onNewIntent.
        Intent intent = getIntent();
        intent.putExtra(MainActivity.EXTRA_CONTENT_URI, startingUri);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // finish comes before startActivity, and overridePendingTransition(0, 0) with the
        // no-animation flag makes the swap show no transition.
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Add new onBackKey listener.
     */
    public void registerOnBackKeyObserver(OnBackKeyObserver observer) {
        mOnBackKeyObservable.registerObserver(observer);
    }

    /**
     * Remove onBackKey listener.
     */
    public void unregisterOnBackKeyObserver(OnBackKeyObserver observer) {
        mOnBackKeyObservable.unregisterObserver(observer);
    }

    /**
     * Always returns true whether or not the keyboard was showing.
     */
    private boolean closeTextInputIfOpen() {
        SoftInput.hideSoftInput(this);
        return true;
    }

    /**
     * Pop current fragment out of the stack.
     * @return True, if there was a fragment in the stack.
     */
    private boolean popFragment() {
        closeTextInputIfOpen();
        // Pops one back-stack entry synchronously; false means the stack was already empty.
        return getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void openNavigation() {
        super.openNavigation();
    }

    // ===========================================  Navigation functions  ===========================================
    private LinearLayout getNavigationHolder() {
        return (LinearLayout) findViewById(R.id.navigation_holder);
    }

    /**
     * Fill navigation menu items with information.
     */
    private void fillNavigation() {
        LinearLayout container = getNavigationHolder();
        LayoutInflater inflater = getLayoutInflater();

        boolean firstItem = true;
        // Items appear in enum declaration order.
        for (NavigationItem item : NavigationItem.values()) {
            // Add divider to navigation menu.
            if (firstItem) {
                firstItem = false;
            } else {
                // A divider goes before every item except the first, so the 12 items get 11
                // dividers.
                ImageView divider = new ImageView(this);
                divider.setImageResource(R.drawable.navigation_divider);
                divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                container.addView(divider);
            }

            // Inflate navigation item.
            View navigationItem = inflater.inflate(R.layout.navigation_item, null);
            ImageView icon = (ImageView) navigationItem.findViewById(android.R.id.icon);
            icon.setImageResource(item.drawableId);
            TextView text = (TextView) navigationItem.findViewById(android.R.id.text1);
            text.setText(item.stringId);
            // Items without a fragment class are shown but do not react to taps.
            if (item.clas != null) {
                navigationItem.setOnClickListener(new NavigationClickListener(item));
            }
            container.addView(navigationItem);
        }
    }

    /**
     * Clears the stack, so back from the gift screen returns to the default screen rather than the
     * previous one.
     */
    private void openGiftCheckFragment() {
        GiftCheckFragment fragment = new GiftCheckFragment();
        openFragment(fragment, true);
    }

    // ===========================================  Fragment functions  ===========================================
    private void openFragment(NavigationItem item) {
        try {
            // Reflection needs a public no-argument constructor on the fragment class; if
            // instantiation fails the error is only printed and the current screen stays.
            Fragment fragment = item.clas.newInstance();
            openFragment(fragment, true);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Open fragment in content area.
     *
     * @param clearStack If true removes previous fragments from the stack.
     */
    public void openFragment(Fragment fragment, boolean clearStack) {
        Log.d(TAG, "Opening " + fragment.getClass().getSimpleName() + " (clearStart=" + clearStack + ");");

        // Close keyboard if text input is open.
        closeTextInputIfOpen();

        // Clear stack before opening the fragment.
        FragmentManager manager = getSupportFragmentManager();
        // Popping every back-stack entry first means the replace below leaves nothing to return to
        // except via the default-screen fallback.
        if (clearStack) {
            popAll(manager);
            mLastItemOpened = findNavigationItem(fragment);
        }

        // Replace current fragment.
        FragmentTransaction transaction = manager.beginTransaction();
        // Only pushed screens are recorded, named by the fragment's toString, so a back press
        // restores the fragment they replaced.
        if (!clearStack) {
            // Add current to stack if it isn't cleared.
            transaction.addToBackStack(fragment.toString());
        }
        transaction.replace(R.id.fragmentHolder, fragment);
        transaction.commit();
        // Every open closes the drawer, covering taps made from inside it.
        closeNavigation();
    }

    /**
     * Remove all fragments from stack.
     * @param manager Fragment manager.
     */
    private void popAll(FragmentManager manager) {
        // popBackStackImmediate returns false once the stack is empty, which ends the loop.
        while (manager.popBackStackImmediate()) {
        }
    }

    /**
     * Try to find  navigation item for specified fragment.
     * @param fragment    Fragment for which navigation must be found.
     * @return            Found navigation item or null.
     */
    private NavigationItem findNavigationItem(Fragment fragment) {
        for (NavigationItem item : NavigationItem.values()) {
            // Exact class match, so a subclass of a listed fragment yields null.
            if (item.clas.equals(fragment.getClass())) {
                return item;
            }
        }
        return null;
    }

    // Enums and classes
    private enum NavigationItem {
        /**
         * Each entry pairs a drawer icon and label with the fragment class opened for it.
         */
        NEWS(R.drawable.ic_navigation_news, R.string.navigation_news, NewsListFragment.class),
        PROMOTIONS(R.drawable.ic_navigation_promotions, R.string.navigation_promotions, PromotionsFragment.class),
        EVENTS(R.drawable.ic_navigation_events, R.string.navigation_events, EventsFragment.class),
        VOTES_GAME(R.drawable.ic_navigation_votes_game, R.string.navigation_votes_game, VotesGameFragment.class),
        SHOPS(R.drawable.ic_navigation_shops, R.string.navigation_shops, ShopsFragment.class),
        RESTAURANTS(R.drawable.ic_navigation_restaurants, R.string.navigation_restaurants, RestaurantsFragment.class),
        SHOPPING_LIST(R.drawable.ic_navigation_shopping_list, R.string.navigation_shopping_list, NotebooksFragment.class),
        CENTER_PLAN(R.drawable.ic_navigation_center_plan, R.string.navigation_center_plan, CenterPlanFragment.class),
        SUPER_CARD(R.drawable.ic_navigation_supercard, R.string.navigation_super_card, SupercardFragment.class),
        DIRECTIONS(R.drawable.ic_navigation_directions, R.string.navigation_directions, DirectionsFragment.class),
        OZAS(R.drawable.ic_navigation_ozas, R.string.navigation_ozas, AboutOzasFragment.class),
        SETTINGS(R.drawable.ic_navigation_settings, R.string.navigation_settings, SettingsFragment.class);

        private final int drawableId;
        private final int stringId;
        private Class<? extends Fragment> clas;

        NavigationItem(int drawableId, int stringId, Class<? extends Fragment> clas) {
            this.drawableId = drawableId;
            this.stringId = stringId;
            this.clas = clas;
        }
    }

    public enum StackAction {
        ADD,
        REPLACE,
        CLEAR,
        NOTHING
    }

    /**
     * One listener per drawer row, fixed to that row's item at construction.
     */
    private class NavigationClickListener implements View.OnClickListener {
        private final NavigationItem mItem;

        private NavigationClickListener(NavigationItem item) {
            mItem = item;
        }

        @Override
        public void onClick(View v) {
            // The centre plan is its own activity; CenterPlanFragment only keeps the item listed.
            if (mItem == NavigationItem.CENTER_PLAN) {
                startActivity(new Intent(MainActivity.this, CenterPlanActivity.class));
                // openFragment is not called for this item, so the drawer has to be closed here.
                closeNavigation();
            } else {
                openFragment(mItem);
            }
        }
    }
}
