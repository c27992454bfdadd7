package lt.cyvania.ozas;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Provides basic framework for application main screen (drawer and content things).
 */
abstract class BaseNavigationDrawerActivity extends BaseActivity {

    private static final String TAG = BaseNavigationDrawerActivity.class.getSimpleName();

    private DrawerLayout mDrawer;
    private FrameLayout mContentFrame;
    private FrameLayout mNavigationFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView installs the drawer frame layout. Screen bodies go in through
        // setContent instead.
        super.setContentView(R.layout.activity_navigation_drawer);

        // bind views
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mContentFrame = (FrameLayout) findViewById(R.id.content_frame);
        mNavigationFrame = (FrameLayout) findViewById(R.id.navigation_frame);

        // drawer listener
        mDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // nothing to do here
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                BaseNavigationDrawerActivity.this.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                BaseNavigationDrawerActivity.this.onDrawerClosed();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // nothing to do here
            }
        });
    }

    protected void setContent(int layoutResID) {
        // Inflated with no parent, so the root's layout_ attributes are dropped when added.
        setContent(getLayoutInflater().inflate(layoutResID, null));
    }

    /**
     * The first child of the content frame is kept, and only views added after it are replaced.
     * Each call leaves exactly one body view.
     */
    protected void setContent(View content) {
        // remove all but first child of content frame
        while (mContentFrame.getChildCount() > 1) {
            mContentFrame.removeViewAt(1);
        }

        // add passed view to content frame
        mContentFrame.addView(content);
    }

    protected void setNavigation(int layoutResID) {
        setNavigation(getLayoutInflater().inflate(layoutResID, null));
    }

    /**
     * After this the navigation frame holds exactly one view.
     */
    protected void setNavigation(View content) {
        // remove all navigation views
        mNavigationFrame.removeAllViews();

        // add passed view to navigation frame
        mNavigationFrame.addView(content);
    }

    protected void closeNavigation() {
        // The drawer is found by the navigation frame view, so that frame must be a drawer child
        // of the DrawerLayout.
        mDrawer.closeDrawer(mNavigationFrame);
    }

    protected void openNavigation() {
        mDrawer.openDrawer(mNavigationFrame);
    }

    protected void onDrawerOpened() {
        // override when needed
    }

    protected void onDrawerClosed() {
        // override when needed
    }

}
