/*
 * Supplies the Multikino tabs to TabFragment: the cover grid, the day calendar and an about page.
 * Tab positions map to the Tab enum by ordinal, so the enum's order sets the tab order and its
 * size sets the tab count. Each call to getTabFragment creates a new fragment instance, and each
 * indicator is an ImageView with that tab's icon.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import lt.cyvania.ozas.R;

/**
 * A fragment that provides tabs to other Multikino fragments (movies, calendar, about).
 */
public class MultikinoFragment extends TabFragment {
    private static final String TAG = MultikinoFragment.class.getSimpleName();
    /**
     * The declaration order is the tab order on screen; adding a constant also needs matching
     * cases in both switches.
     */
    private enum Tab {
        GRID,
        CALENDAR,
        ABOUT
    }

    @Override
    protected Fragment getTabFragment(final int position) {
        final Fragment fragment;

        switch (getTab(position)) {
            case GRID:
                fragment = getMoviesFragment();
                break;

            case CALENDAR:
                fragment = getCalendarFragment();
                break;

            case ABOUT:
                fragment = getAboutFragment();
                break;

            default:
                Log.e(TAG, "Invalid tab position: " + position);
                fragment = null;
                break;
        }

        return fragment;
    }

    @Override
    protected int getTabCount() {
        // Tied to the enum, so the count always matches the positions getTab accepts.
        return Tab.values().length;
    }

    @Override
    protected View createTabIndicatorView(final int tabIndex) {
        Log.v(TAG, "Indicator=" + tabIndex);

        final ImageView view;

        // Picks the icon by tab. The default branch logs the position and returns a null view.
        switch (getTab(tabIndex)) {
            case GRID:
                view = createImageView(getActivity(), R.drawable.ic_tab_multikino_grid);
                break;

            case CALENDAR:
                view = createImageView(getActivity(), R.drawable.ic_tab_multikino_calendar);
                break;

            case ABOUT:
                view = createImageView(getActivity(), R.drawable.ic_tab_multikino_about);
                break;

            default:
                Log.e(TAG, "Invalid tab position: " + tabIndex);
                view = null;
                break;
        }

        return view;
    }

    private static ImageView createImageView(final Context context, final int drawableId) {
        final ImageView view = new ImageView(context);
        view.setImageResource(drawableId);
        return view;
    }

    private static Tab getTab(final int position) {
        // Maps a position to its enum constant by ordinal, for example 1 to CALENDAR; a position
        // outside 0 to 2 throws ArrayIndexOutOfBoundsException before either switch runs.
        return Tab.values()[position];
    }

    private Fragment getMoviesFragment() {
        return new MoviesFragment();
    }

    private Fragment getCalendarFragment() {
        return new MoviesCalendarFragment();
    }

    private Fragment getAboutFragment() {
        return new AboutMultikinoFragment();
    }
}
