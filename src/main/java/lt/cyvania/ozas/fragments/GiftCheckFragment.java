/*
 * Shows one of several child fragments in its container according to the result of a repeating
 * gift check. On resume it puts up a progress fragment and starts checkGiftAsync, which runs
 * requestGifts on a background AsyncTask. requestGifts calls the web service with the stored
 * Facebook access token and the current language, then parses the JSON into a GiftsCheckResult.
 * The result comes back on the main thread to onGiftsChecked, which swaps in a login, gift or
 * no-gift fragment and posts the next check through the Handler created in onAttach. mVisible and
 * mLastFragment are shared across these steps, and onPause stops the cycle.
 */
package lt.cyvania.ozas.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import lt.cyvania.ozas.R;
import lt.cyvania.ozas.models.FacebookLoginImage;
import lt.cyvania.ozas.models.FacebookUser;
import lt.cyvania.ozas.models.Gift;
import lt.cyvania.ozas.models.Language;
import lt.cyvania.ozas.models.NoGiftsImage;
import lt.cyvania.ozas.network.WebService;
import lt.weltatra.android.utils.network.BaseWebService;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCheckFragment extends BaseFacebookFragment {

    /**
     * Callback for the static checkGiftAsync; it is invoked from onPostExecute, so on the main
     * thread, and receives null when the request or the top-level parsing failed.
     */
    public static interface OnGiftsCheckedListener {
        /**
         * Called on gifts checked.
         *
         * @param result Check result.
         */
        void onGiftsChecked(GiftsCheckResult result);
    }

    /**
     * Each field stays null when its key is absent, is JSON null or fails to parse, independently
     * of the other fields.
     */
    public static class GiftsCheckResult {
        /** Obtained list of gifts. */
        public List<Gift> gifts = null;

        /** Obtained no gifts image. */
        public NoGiftsImage noGiftsImage = null;

        /** Obtained Facebook login image. */
        public FacebookLoginImage facebookLoginImage = null;
    }



    /**
     * Milliseconds from handling one result to starting the next check, so the period also
     * includes request time: with a 500 ms request, checks start about every 2.5 seconds.
     */
    private static final long GIFT_CHECK_DELAY = 2000;

    private static final String TAG = GiftCheckFragment.class.getSimpleName();

    /**
     * Flag indicating whether fragment is visible.
     */
    private boolean mVisible = false;

    /**
     * The last fragment that was opened as the content fragment.
     */
    private Fragment mLastFragment = null;

    /**
     * Handler used to post messages.
     */
    private Handler mHandler;

    /**
     * The Handler uses the activity's main looper, so delayed checks run on the UI thread, where
     * child fragments can be replaced.
     */
    @Override
    public synchronized void onAttach(Activity activity) {
        super.onAttach(activity);
        mHandler = new Handler(activity.getMainLooper());
    }

    /**
     * Clearing the Handler makes postDelayed after detachment log an error instead of posting.
     */
    @Override
    public synchronized void onDetach() {
        super.onDetach();
        mHandler = null;
    }

    /**
     * Synchronized with onAttach and onDetach so the null check and the post see the same Handler.
     */
    private synchronized void postDelayed(Runnable runnable, long delayInMilliseconds) {
        if (mHandler == null) {
            Log.e(TAG, "Could not post runnable: handler is null.");
        } else {
            mHandler.postDelayed(runnable, delayInMilliseconds);
        }
    }

    /**
     * Cancels a pending delayed check and forgets the last child, so the next view starts again
     * from a new progress fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        mLastFragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_check, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the check starts because onGiftsChecked discards results while this flag is
        // false.
        mVisible = true;
        openProgressFragment();
        // Passing false makes the result reschedule another check, which starts the polling loop.
        checkGiftAsync(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mVisible = false;
        // Removes a pending delayed check; a request already running still completes, but its
        // result is dropped by the mVisible test in onGiftsChecked and schedules nothing further.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Routes the static check's result to onGiftsChecked, inverting onlyOnce into its reschedule
     * flag, so true would handle one result without polling again.
     */
    private void checkGiftAsync(final boolean onlyOnce) {
        final Context context = getActivity();
        // getActivity() is null when the fragment is not attached; the check is then skipped with
        // a log and no later check is scheduled from here.
        if (context == null) {
            Log.e(TAG, "Could not check gifts: context is null.");
        } else {
            checkGiftAsync(context, new OnGiftsCheckedListener() {
                @Override
                public void onGiftsChecked(GiftsCheckResult result) {
                    GiftCheckFragment.this.onGiftsChecked(result, !onlyOnce);
                }
            });
        }
    }

    /**
     * Checks gifts asynchronously.
     *
     * @param context                   Context.
     * @param onGiftsCheckedListener    Listener to be notified on gifts checked.
     */
    public static void checkGiftAsync(final Context context, final OnGiftsCheckedListener onGiftsCheckedListener) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        if (onGiftsCheckedListener == null) {
            throw new IllegalArgumentException("Listener is null");
        }

        // doInBackground runs the blocking request off the main thread; onPostExecute passes the
        // result, possibly null, to the listener on the main thread.
        AsyncTask<Void, Void, GiftsCheckResult> task = new AsyncTask<Void, Void, GiftsCheckResult>() {
            @Override
            protected GiftsCheckResult doInBackground(Void... params) {
                return requestGifts(context);
            }

            @Override
            protected void onPostExecute(GiftsCheckResult result) {
                onGiftsCheckedListener.onGiftsChecked(result);
            }
        };
        // From Honeycomb on, execute() runs tasks one at a time on a serial executor, so the
        // thread pool is requested to keep this check from waiting behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Gets obtained gifts.
     *
     * @param context   Context
     * @return Check result.
     */
    public static GiftsCheckResult requestGifts(Context context) {
        // Stays null for every failure below, which onGiftsChecked treats as having no result.
        GiftsCheckResult result = null;

        String accessToken = getAccessToken(context);
        String language = getLanguage(context);
        // Blocking network call, which is why checkGiftAsync calls this method from
        // doInBackground.
        BaseWebService.Response response = WebService.getInstance().getPrizes(accessToken, language);

        // An IOException status is logged only at debug level, other non-OK statuses as errors;
        // both return null.
        if (response.getStatus() == WebService.Status.SC_IOEXCEPTION) {
            Log.d(TAG, "Could not load gifts: IOException.");
        } else if (response.getStatus() != WebService.Status.SC_OK) {
            Log.e(TAG, "Could not load gifts: "
                    + "web service responded with status " + response.getStatus() + ".");
        } else {
            try {
                // A body that is not a JSON object throws here and yields null; faults in single
                // fields are handled inside parseResponse and keep the rest of the result.
                result = parseResponse(response.getContent());
            } catch (JSONException exception) {
                Log.e(TAG, "JSONException parsing gifts: " + exception.getMessage() + ".");
            }
        }

        return result;
    }

    private static String getAccessToken(Context context) {
        final FacebookUser user = FacebookUser.load(context);
        return user.getAccessToken();
    }

    private static String getLanguage(Context context) {
        return Language.getCurrent(context);
    }

    private static GiftsCheckResult parseResponse(String response) throws JSONException {
        return parseResponse(new JSONObject(response));
    }

    private static GiftsCheckResult parseResponse(JSONObject response) {
        GiftsCheckResult result = new GiftsCheckResult();

        // isNull is true for a missing key as well as an explicit JSON null; either leaves gifts
        // null, which onGiftsChecked handles like an empty list.
        if (!response.isNull("prizes")) {
            try {
                result.gifts = Gift.toList(response.getJSONArray("prizes"));
            } catch (JSONException exception) {
                Log.e(TAG, "JSONException parsing prizes: " + exception.getMessage() + ".");
            }
        }
        if (!response.isNull("no_prizes_image_url")) {
            try {
                result.noGiftsImage = new NoGiftsImage(response.getString("no_prizes_image_url"));
            } catch (JSONException exception) {
                Log.e(TAG, "JSONException parsing no prizes image URL: " + exception.getMessage() + ".");
            }
        }
        if (!response.isNull("fb_connect_image_url")) {
            try {
                result.facebookLoginImage =
                        new FacebookLoginImage(response.getString("fb_connect_image_url"));
            } catch (JSONException exception) {
                Log.e(TAG, "JSONException parsing no prizes image URL: " + exception.getMessage() + ".");
            }
        }

        return result;
    }

    /**
     * Chooses the child in priority order: without an access token the login fragment regardless
     * of gifts, otherwise the first gift when the list is non-empty, otherwise the no-gift
     * fragment. For example, a logged-in user with two gifts sees the first.
     */
    private void onGiftsChecked(GiftsCheckResult result, boolean reschedule) {
        // Returning here both ignores a result that arrives after onPause and ends the
        // rescheduling chain.
        if (!mVisible) {
            return;
        }
        // A failed check keeps the progress fragment.
        if (result != null) {
            // The token is read again at delivery time, so a login finished during the request
            // already applies to this result.
            if (getAccessToken(getActivity()) == null) {
                openFacebookFragment(result.facebookLoginImage);
            } else if (result.gifts != null && !result.gifts.isEmpty()) {
                openGiftFragment(result.gifts.get(0));
            } else {
                openNoGiftFragment(result.noGiftsImage);
            }
        }
        // Rescheduling also follows a null result, so polling continues through network and
        // parsing failures.
        if (reschedule) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkGiftAsync(false);
                }
            }, GIFT_CHECK_DELAY);
        }
    }

    private void openProgressFragment() {
        // A repeated resume keeps the existing progress fragment instead of replacing it with a
        // new one.
        if (!(mLastFragment instanceof ProgressFragment)) {
            setContentFragment(new ProgressFragment());
        }
    }

    /**
     * Opens Facebook Login Image Fragment with specified image.
     *
     * @param facebookLoginImage   Image to show.
     */
    public void openFacebookFragment(FacebookLoginImage facebookLoginImage) {
        // Switches only when another kind of child is shown, so each poll does not recreate the
        // login fragment; a later URL is ignored while it stays shown.
        if (!(mLastFragment instanceof FacebookFragment)) {
            // Without a URL, the fragment is created through its no-argument factory.
            String url = (facebookLoginImage == null) ? null : facebookLoginImage.getUrl();
            Log.v(TAG, "Open FacebookFragment(" + url + ").");
            if (url == null) {
                setContentFragment(FacebookFragment.createInstance());
            } else {
                setContentFragment(FacebookFragment.createInstance(url));
            }
        }
    }

    private void openGiftFragment(Gift gift) {
        if (gift == null) {
            throw new IllegalArgumentException("Gift is null");
        }
        // An existing gift fragment is updated in place through setGift, so repeated polls do not
        // replace it.
        if (mLastFragment instanceof GiftFragment) {
            GiftFragment fragment = (GiftFragment) mLastFragment;
            fragment.setGift(gift);
        } else {
            GiftFragment fragment = new GiftFragment();
            fragment.setGift(gift);
            setContentFragment(fragment);
        }
    }

    private void openNoGiftFragment(NoGiftsImage noGiftsImage) {
        // Same rule as the login fragment: an already shown no-gift fragment is kept as it is.
        if (!(mLastFragment instanceof NoGiftFragment)) {
            String url = (noGiftsImage == null) ? null : noGiftsImage.getUrl();
            Log.v(TAG, "Open NoGiftFragment(" + url + ").");
            if (url == null) {
                setContentFragment(NoGiftFragment.createInstance());
            } else {
                setContentFragment(NoGiftFragment.createInstance(url));
            }
        }
    }

    private void setContentFragment(Fragment fragment) {
        // Recorded before committing, so the open methods see the new child type at once, although
        // commit applies the replacement asynchronously.
        mLastFragment = fragment;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }
}
