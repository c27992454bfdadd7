/*
 * Shows a single gift and lets the user claim it. The gift is supplied through setGift before the
 * fragment is created, survives recreation through the saved state, and is rendered into the
 * image, description, remaining count and claim button by updateView. Tapping the button opens a
 * yes/no dialog whose yes calls claimPrizeAsync, which starts ClaimingTask. The task shows a
 * blocking progress dialog and calls the web service in the background; on success it shows a
 * confirmation dialog and opens FlipboardFragment.
 */
package lt.cyvania.ozas.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.models.Gift;
import lt.cyvania.ozas.network.WebService;
import lt.weltatra.android.utils.network.BaseWebService;

public class GiftFragment extends ActionbarFragment {

    private static final String TAG = GiftFragment.class.getSimpleName();

    private static final String STATE_GIFT = "gift";

    /**
     * Token inside label strings that getValueString replaces with a number.
     */
    private static final String PLACEHOLDER_VALUE = "{VALUE}";

    /**
     * Bundles both claim inputs into one object because AsyncTask passes parameters of a single
     * type.
     */
    private static class ClaimingData {
        public String accessToken;
        public long giftId;

        public ClaimingData(String accessToken, long giftId) {
            this.accessToken = accessToken;
            this.giftId = giftId;
        }
    }

    /** Gift to be displayed and updated. */
    private Gift mGift = null;

    public GiftFragment() {
    }

    /**
     * Rejects null. When Gift.equals reports a different gift and a view already exists, the view
     * is redrawn at once; otherwise onViewCreated draws it later.
     */
    public void setGift(Gift gift) {
        if (gift == null) {
            throw new IllegalArgumentException("Gift is null");
        }

        if (!Gift.equals(mGift, gift)) {
            mGift = gift;
            View view = getView();
            if (view != null) {
                updateView(view);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation setGift is not called again, so the gift comes from the saved state.
        if (savedInstanceState != null) {
            mGift = (Gift) savedInstanceState.getSerializable(STATE_GIFT);
        }
        // setGift must run before onCreate; without a gift the fragment fails here rather than
        // later in updateView.
        if (mGift == null) {
            throw new IllegalStateException("Gift is not set");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as Serializable so that onCreate can restore it after recreation.
        outState.putSerializable(STATE_GIFT, mGift);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (mGift == null) ? null : inflater.inflate(R.layout.fragment_gift, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            updateView(view);
        }
    }

    /**
     * Can run several times for the same view, on creation and on each gift change; each run
     * overwrites the texts and the click listener, so nothing accumulates.
     */
    private void updateView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("View is null");
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // With no image URL the image view keeps its previous content; the placeholder is used
        // both while loading and on error.
        if (mGift.getImageUrl() != null) {
            ImageLoader.ImageListener imageListener =
                    ImageLoader.getImageListener(imageView, R.drawable.image_placeholder, R.drawable.image_placeholder);
            getImageLoader().get(mGift.getImageUrl(), imageListener);
        }

        TextView descriptionView = (TextView) view.findViewById(R.id.description);
        descriptionView.setText(mGift.getDescription());

        Button button = (Button) view.findViewById(R.id.buttonClaim);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmationDialog();
            }
        });

        TextView leftCountView = (TextView) view.findViewById(R.id.left_count);
        // The label's {VALUE} token is replaced by the count before HTML parsing, so a label such
        // as <b>{VALUE}</b> left with count 3 renders 3 in bold.
        leftCountView.setText(Html.fromHtml(getValueString(R.string.label_gifts_left, mGift.getLeftCount())));
    }

    @Override
    protected void initActionbarView(ActionbarView actionbarView) {
        // Does nothing
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onScreenOpen(getActivity(), Analytics.Screen.GIFT);
    }

    private String getValueString(int stringId, int value) {
        return getValueString(getString(stringId), value);
    }

    private String getValueString(String valueString, int value) {
        return getValueString(valueString, Integer.toString(value));
    }

    private String getValueString(String valueString, String value) {
        // String.replace substitutes every occurrence of the token and leaves the string unchanged
        // when there is none.
        return valueString.replace(PLACEHOLDER_VALUE, value);
    }

    /**
     * Runs right after the success dialog is shown; the true flag is passed on to openFragment.
     */
    private void onPrizeClaimed() {
        openFragment(new FlipboardFragment(), true);
    }

    private void claimPrizeAsync() {
        // Each failure path only shows a toast, so no request is sent without both a gift and a
        // token.
        if (mGift == null) {
            Log.e(TAG, "Could not claim prize: gift is null.");
            tryToast(R.string.toast_claim_gift_failed);
        } else {
            String accessToken = getAccessToken(getActivity());
            if (accessToken == null) {
                Log.e(TAG, "Could not claim prize: access token is null.");
                tryToast(R.string.toast_claim_gift_failed_facebook_required);
            } else {
                // Token and gift id are captured now, so a later setGift does not change which
                // gift this request claims.
                new ClaimingTask().execute(new ClaimingData(accessToken, mGift.getId()));
            }
        }
    }

    private void showConfirmationDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.alert_claim_gift_confirm)
                .setNegativeButton(R.string.button_no, null)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        claimPrizeAsync();
                    }
                })
                .create();
        alertDialog.show();
    }

    private void showSuccessfulClaimDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.alert_claim_gift_success)
                .setNeutralButton(R.string.button_ok, null)
                .create();
        alertDialog.show();
    }

    /**
     * Blocking; only the status is returned and the response body is not used.
     */
    private static int claim(String accessToken, long giftId) {
        BaseWebService.Response response = WebService.getInstance().claimPrize(accessToken, giftId);
        return response.getStatus();
    }

    private class ClaimingTask extends AsyncTask<ClaimingData, Void, Integer> {

        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss it and claim again before onPostExecute
            // dismisses it.
            mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage(getText(R.string.alert_claim_please_wait));
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Integer doInBackground(ClaimingData... tasks) {
            // Exactly one ClaimingData is expected, matching the single object passed by
            // claimPrizeAsync.
            if (tasks.length != 1) {
                throw new IllegalArgumentException("Invalid number of tasks: " + tasks.length);
            }
            return claim(tasks[0].accessToken, tasks[0].giftId);
        }

        @Override
        protected void onPostExecute(Integer status) {
            mDialog.dismiss();
            // An IOException status gets the connection-failed toast, any other non-OK status the
            // generic failure toast, and only SC_OK counts as claimed.
            if (status == WebService.Status.SC_IOEXCEPTION) {
                Log.e(TAG, "Could not claim prize: IOException.");
                tryToast(R.string.toast_claim_gift_failed_connection_failed);
            } else if (status != WebService.Status.SC_OK) {
                Log.e(TAG, "Could not claim prize: status=" + status + ".");
                tryToast(R.string.toast_claim_gift_failed);
            } else {
                Log.i(TAG, "Prize successfully claimed.");
                showSuccessfulClaimDialog();
                onPrizeClaimed();
            }
        }
    }
}
