/*
 * Common base for the app's fragments, providing the shared Volley ImageLoader, navigation helpers
 * and toast helpers. onAttach caches the application's ImageLoader and locks the host activity to
 * portrait. Navigation and back-key helpers go through getMainActivity, which throws
 * IllegalStateException unless the fragment is attached to a MainActivity. openFragment uses a
 * FragmentOpener instead when one has been set.
 */
package lt.cyvania.ozas.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;

import lt.cyvania.ozas.MainActivity;
import lt.cyvania.ozas.helpers.FragmentOpener;
import lt.cyvania.ozas.helpers.OnBackKeyObserver;
import lt.cyvania.ozas.v2.OzasApplication;

abstract class BaseFragment
        extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    private FragmentOpener mFragmentOpener = null;
    private ImageLoader mImageLoader = null;

    @Override
    public void onAttach(
            Activity activity) {
        super.onAttach(activity);
        // Casts the application to OzasApplication; getImageLoader returns null until this runs.
        mImageLoader = ((OzasApplication)activity.getApplication()).getImageLoader();
        // Every subclass forces the host activity into portrait when it attaches.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setFragmentOpener(
            FragmentOpener fragmentOpener) {
        mFragmentOpener = fragmentOpener;
    }

    protected void openFragment(
            Fragment fragment) {
        openFragment(fragment, false);
    }

    protected void openFragment(
            Fragment fragment,
            boolean clearStack) {
        // A set opener receives only the fragment, so clearStack has effect only on the
        // MainActivity path.
        if (mFragmentOpener != null) {
            mFragmentOpener.openFragment(fragment);
        } else {
            getMainActivity().openFragment(fragment, clearStack);
        }
    }

    /**
     * Offers the URL to the apps that can send text, through the system chooser.
     */
    protected void shareUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, null));
    }

    protected void goBack() {
        getMainActivity().onBackPressed();
    }

    protected void recreateMainActivity(
            String sectionURI) {
        getMainActivity().recreate(sectionURI);
    }

    protected void registerOnBackKeyObserver(
            OnBackKeyObserver observer) {
        getMainActivity().registerOnBackKeyObserver(observer);
    }

    protected void unregisterOnBackKeyObserver(
            OnBackKeyObserver observer) {
        getMainActivity().unregisterOnBackKeyObserver(observer);
    }

    /**
     * Any exception from toast is logged as a warning and turned into false; true means the toast
     * was shown.
     */
    protected boolean tryToast(
            int stringResourceId) {
        try {
            toast(stringResourceId);
            return true;
        } catch (Exception exception) {
            Log.w(TAG, exception.getMessage(), exception);
            return false;
        }
    }

    protected void toast(
            int stringResourceId) {
        Toast.makeText(getActivity(), stringResourceId, Toast.LENGTH_LONG).show();
    }

    protected boolean tryToast(
            String message) {
        try {
            toast(message);
            return true;
        } catch (Exception exception) {
            Log.w(TAG, exception.getMessage(), exception);
            return false;
        }
    }

    protected void toast(
            String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks first that an activity is attached and then that it is a MainActivity, with a
     * distinct message for each failure.
     */
    private MainActivity getMainActivity() {
        final Activity PARENT_ACTIVITY = getActivity();
        if (PARENT_ACTIVITY == null) {
            throw new IllegalStateException("Activity is not attached");
        }
        if (!(PARENT_ACTIVITY instanceof MainActivity)) {
            throw new IllegalStateException("Activity attached is not an instance of MainActivity");
        }
        return (MainActivity)PARENT_ACTIVITY;
    }

}
