/*
 * Base for fragments whose content sits inside an ActionbarView. The final onCreateView builds the
 * bar and, when hosted by MainActivity, wires its drawer button. It then asks the subclass for
 * content through createView and lets it configure the bar through initActionbarView. The bar is
 * held from onCreateView until onDestroyView, and the methods that need it throw
 * IllegalStateException outside that window. Section maps numeric section ids to logo resources.
 */
package lt.cyvania.ozas.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.MainActivity;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.models.FacebookUser;
import lt.cyvania.ozas.models.Language;

public abstract class ActionbarFragment
        extends BaseFragment {

    private static final String TAG = ActionbarFragment.class.getSimpleName();

    /**
     * Section that findSectionOrDefault returns when no section matches the given id.
     */
    protected static final Section DEFAULT_SECTION = Section.OZAS;

    private ActionbarView mActionbarView = null;
    /**
     * Remembered so that a visibility set before the view exists is applied when onCreateView
     * builds the bar.
     */
    private boolean mActionbarVisible = true;

    public void setActionBarVisible(
            boolean visible) {
        mActionbarVisible = visible;
        if (mActionbarView != null) {
            mActionbarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(
            Configuration config) {
        Log.e("onConfigurationChanged " + getClass().getSimpleName(), "" + config.locale);
        // Landscape hides the bar and any other orientation shows it; mActionbarView is used
        // without a null check, so the view is expected to exist here.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActionbarView.hideActionBar();
        } else {
            mActionbarView.showActionBar();
        }
        super.onConfigurationChanged(config);
    }

    @Override
    public final View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        final ActionbarView BAR = new ActionbarView(layoutInflater.getContext());

        final Activity ACTIVITY = getActivity();
        if (ACTIVITY instanceof MainActivity) {
            BAR.setDrawerOpener(new CustomDrawerOpener((MainActivity)ACTIVITY));
        }

        final FrameLayout CONTENT_HOLDER = BAR.getContentHolder();
        final View MAIN_VIEW = createView(layoutInflater, CONTENT_HOLDER, savedInstanceState);
        // Called after createView, so the bar is configured once the content has been built.
        initActionbarView(BAR);
        // Subclasses return null when they have nothing to show, which leaves the content holder
        // empty.
        if (MAIN_VIEW != null) {
            CONTENT_HOLDER.addView(MAIN_VIEW);
        }

        mActionbarView = BAR;
        mActionbarView.setVisibility(mActionbarVisible ? View.VISIBLE : View.GONE);

        return BAR;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener before dropping the reference, so the old bar keeps no callback into
        // this fragment.
        mActionbarView.setTextInputListener(null);
        mActionbarView = null;
    }

    /**
     * Returns the content view from createView rather than the whole bar, or null before
     * onCreateView, after onDestroyView, or when createView returned null.
     */
    public View getView() {
        return mActionbarView == null ? null : mActionbarView.getContentHolder().getChildAt(0);
    }

    public void setTextInputListener(
            ActionbarView.TextInputListener listener) {
        if (mActionbarView == null) {
            throw new IllegalStateException("View is not initialized");
        }
        mActionbarView.setTextInputListener(listener);
    }

    public boolean isTextInputEnabled() {
        if (mActionbarView == null) {
            throw new IllegalStateException("View is not initialized");
        }
        return mActionbarView.isTextInputEnabled();
    }

    protected abstract View createView(
            LayoutInflater layoutInflater,
            ViewGroup emptyContainer,
            Bundle savedInstanceState);

    protected abstract void initActionbarView(
            ActionbarView actionbarView);

    protected ActionbarView getActionbar() {
        return mActionbarView;
    }

    /**
     * For example, id 5 gives XPLANET, while id 4 matches no section and gives OZAS.
     */
    protected static Section findSectionOrDefault(
            long id) {
        final Section SECTION = findSection(id);
        return SECTION == null ? DEFAULT_SECTION : SECTION;
    }

    protected static Section findSection(
            long id) {
        for (Section section : Section.values()) {
            if (section.id == id) {
                return section;
            }
        }
        return null;
    }

    public static String getAccessToken(
            Context context) {
        FacebookUser user = FacebookUser.load(context);
        return user.getAccessToken();
    }

    public static String getLanguage(
            Context context) {
        return Language.getCurrent(context);
    }

    /**
     * Ids are 1, 2, 3 and 5; OZAS and SUPERCARD use the same logo drawable.
     */
    protected enum Section {
        OZAS      (1, R.drawable.logo_navigation),
        SUPERCARD (2, R.drawable.logo_navigation),
        MULTIKINO (3, R.drawable.logo_actionbar_multikino),
        XPLANET   (5, R.drawable.logo_actionbar_xplanet);

        public final int id;
        public final int resourceId;

        Section(
                int id,
                int resourceId) {
            this.id = id;
            this.resourceId = resourceId;
        }
    }

    /**
     * Holds the MainActivity it was given and forwards the bar's drawer request to openNavigation.
     */
    private static class CustomDrawerOpener
            implements ActionbarView.DrawerOpener {

        private final MainActivity mActivity;

        public CustomDrawerOpener(
                MainActivity activity) {
            mActivity = activity;
        }

        @Override
        public void openDrawer() {
            mActivity.openNavigation();
        }

    }

}
