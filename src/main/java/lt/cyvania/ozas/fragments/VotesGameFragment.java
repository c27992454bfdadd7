/*
 * Lists the vote game's participants in an expandable list and lets a logged-in user vote for one.
 * When the activity is created, GetParticipantsTask fetches participants with the stored access
 * token and language on a background thread, parses the JSON and rebuilds the list adapter. The
 * fragment is handed to the adapter as its PollingService; voteForParticipant either sends the
 * user to settings when no token is stored or shows VoteConfirmationDialogFragment, whose vote
 * button runs VoteForParticipant on the fragment in the holder. That task turns the response
 * status into a toast, then reloads the list or opens settings. Both tasks share the single
 * progress field.
 */
package lt.cyvania.ozas.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.adapters.VotesGameParticipantsListAdapter;
import lt.cyvania.ozas.interfaces.PollingService;
import lt.cyvania.ozas.models.GameParticipant;
import lt.cyvania.ozas.network.WebService;
import lt.weltatra.android.utils.network.BaseWebService;

import org.json.JSONException;
import org.json.JSONObject;

public class VotesGameFragment extends ActionbarFragment implements PollingService {

    private static final String TAG = VotesGameFragment.class.getSimpleName();

    private ExpandableListView elvParticipants;
    /**
     * Keeps the last parsed list; a failed fetch leaves it as it was.
     */
    private List<GameParticipant> mParticipants;
    private VotesGameParticipantsListAdapter mParticipantsAdapter;
    /**
     * Null until a response carries is_voting_available, so it is checked for null before
     * unboxing.
     */
    private Boolean isVotingAvailable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_votes_game, null);
        elvParticipants = (ExpandableListView) view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String accessToken = getAccessToken(getActivity());
        String lang = getLanguage(getActivity());
        // Token first and language second, the order doInBackground reads them in.
        new GetParticipantsTask().execute(new String[]{accessToken, lang});
    }

    @Override
    protected void initActionbarView(ActionbarView actionbar) {
        actionbar.setTitle(getString(R.string.navigation_votes_game));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running when the screen goes away would leave its dialog showing.
        if (progress != null) {
            progress.cancel();
        }
    }

    /**
     * Builds a fresh adapter from the current list and voting flag each time, so a refresh
     * replaces the whole adapter.
     */
    private void updateParticipantsList() {
        if (mParticipantsAdapter == null) {
            mParticipantsAdapter = new VotesGameParticipantsListAdapter(getActivity(), this, getImageLoader(), mParticipants, isVotingAvailable);
            elvParticipants.setAdapter(mParticipantsAdapter);
        } else {
            mParticipantsAdapter = new VotesGameParticipantsListAdapter(getActivity(), this, getImageLoader(), mParticipants, isVotingAvailable);
            elvParticipants.setAdapter(mParticipantsAdapter);
        }
        if (progress != null) {
            progress.cancel();
        }
    }


    @Override
    public void voteForParticipant(long participantId, String name) {
        String accessToken = getAccessToken(getActivity());
        // A null or empty token counts as not logged in.
        if (accessToken == null || accessToken.equals("")) {
            Toast.makeText(getActivity(), R.string.votes_game_not_logged_in, Toast.LENGTH_SHORT).show();
            openFragment(new SettingsFragment());
        } else {
            // The id and name travel as arguments so the dialog can be recreated with them.
            VotesGameFragment.VoteConfirmationDialogFragment confirm = VotesGameFragment.VoteConfirmationDialogFragment.getInstance(participantId, name);
            confirm.show(getActivity().getSupportFragmentManager(), "confirmParticipant");
        }
    }

    /**
     * Shared by both tasks and onDestroyView; each task cancels any dialog already showing before
     * it stores its own.
     */
    ProgressDialog progress;

    private class GetParticipantsTask extends AsyncTask<String, Void, ParticipantsGetResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progress != null){ progress.cancel(); }
            progress = VotesGameFragment.createProgressDialog(getActivity());
        }

        @Override
        protected ParticipantsGetResult doInBackground(String... params) {
            Log.i(TAG, "getting participants...");
            final String accessToken = params[0];
            final String language = params[1];
            // A null response ends with a null result, and onPostExecute then keeps the previous
            // data.
            BaseWebService.Response response = WebService.getInstance().getVotesGameParticipants(accessToken, language);
            if (response != null) {
                Log.e("", "" + response.toString());
                try {
                    // Malformed JSON is logged and falls through to null as well.
                    return parseResponse(response.getContent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ParticipantsGetResult participants) {
            super.onPostExecute(participants);
            if (participants != null) {
                isVotingAvailable = participants.isVotingAvailable;
                mParticipants = participants.participants;
            }
            // isAdded guards getActivity for the toast once the fragment has been detached.
            if (isVotingAvailable != null && !isVotingAvailable && isAdded()) {
                Toast.makeText(getActivity(), R.string.votes_game_voting_is_not_available, Toast.LENGTH_SHORT).show();
            }
            updateParticipantsList();
            if (progress != null){
                progress.cancel();
            }
        }

        private ParticipantsGetResult parseResponse(String body) throws JSONException {
            return parseResponse(new JSONObject(body));
        }

        /**
         * Each key is read on its own, so a missing or bad key leaves only that field null; for
         * example {"is_voting_available": false} gives a null list and a false flag.
         */
        private ParticipantsGetResult parseResponse(JSONObject root) {
            ParticipantsGetResult result = new ParticipantsGetResult();
            if (!root.isNull("participants")) {
                try {
                    result.participants = GameParticipant.toList(root.getJSONArray("participants"));
                } catch (JSONException exception) {
                    Log.e(TAG, "JSONException parsing prizes: " + exception.getMessage() + ".");
                }
            }
            if (!root.isNull("is_voting_available")) {
                try {
                    result.isVotingAvailable = root.getBoolean("is_voting_available");
                } catch (JSONException exception) {
                    Log.e(TAG, "JSONException parsing no is_voting_available: " + exception.getMessage() + ".");
                }
            }
            return result;
        }
    }


    /**
     * BadTokenException is caught so the caller still gets a dialog when the window can't host it.
     * It is not cancelable, so only a task or the screen going away closes it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        // When show throws, the dialog is still configured and returned, so callers can cancel it
        // as usual.
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_progress);
        return dialog;
    }


    private class VoteForParticipant extends AsyncTask<Object, Void, VoteForParticipantResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progress != null){ progress.cancel(); }
            progress = VotesGameFragment.createProgressDialog(getActivity());
        }

        @Override
        protected VoteForParticipantResult doInBackground(Object... params) {
            // Token as String and participant id as a boxed Long, the order the dialog passes them
            // in.
            String accessToken = (String) params[0];
            long participantId = (Long) params[1];
            BaseWebService.Response response = WebService.getInstance().voteForParticipant(accessToken, participantId);
            // Stays CONNECTION_ERROR for a null response and for any status not listed below.
            VoteForParticipantResult result = VoteForParticipantResult.CONNECTION_ERROR;
            if (response != null) {
                Log.e("resp: ", "" + response.toString());
                switch (response.getStatus()) {
                    case WebService.Status.SC_OK:
                        result = VoteForParticipantResult.OK;
                        break;
                    case WebService.Status.INVALID_FACEBOOK_ACCESS_TOKEN:
                        result = VoteForParticipantResult.ERROR_USER_NOT_LOGGED_IN;
                        break;
                    // Status 460 is treated as an earlier vote by this user and 461 as a generic
                    // refusal.
                    case 460:
                        result = VoteForParticipantResult.ERROR_USER_ALREADY_VOTED;
                        break;
                    case WebService.Status.SC_INTERNAL_SERVER_ERROR:
                    case WebService.Status.SC_BAD_REQUEST:
                    case 461:
                        result = VoteForParticipantResult.ERROR_OTHER_REASONS;
                        break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(VoteForParticipantResult response) {
            super.onPostExecute(response);
            // Zero means no toast; VOTING_NOT_AVAILABLE_IN_GENERAL shares the generic refusal
            // message.
            int id = 0;
            if (response == VoteForParticipantResult.OK) {
                id = R.string.votes_game_vote_accepted;
            } else if (response == VoteForParticipantResult.CONNECTION_ERROR) {
                id = R.string.votes_game_no_internet;
            } else if (response == VoteForParticipantResult.ERROR_USER_NOT_LOGGED_IN) {
                id = R.string.votes_game_not_logged_in;
            } else if (response == VoteForParticipantResult.ERROR_USER_ALREADY_VOTED) {
                id = R.string.votes_game_user_already_voted;
            } else if (response == VoteForParticipantResult.ERROR_OTHER_REASONS || response == VoteForParticipantResult.VOTING_NOT_AVAILABLE_IN_GENERAL) {
                id = R.string.votes_game_vote_not_accepted;
            }
            // If the fragment has been detached nothing runs here; onDestroyView has already
            // cancelled the dialog.
            if (isAdded()) {
                if (id != 0) {
                    Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
                }
                if (progress != null){
                    progress.cancel();
                }
                if (response == VoteForParticipantResult.ERROR_USER_NOT_LOGGED_IN) {
                    openFragment(new SettingsFragment());
                } else {
                    try {
                        String accessToken = getAccessToken(getActivity());
                        String lang = getLanguage(getActivity());
                        // Reloading after any result except not-logged-in lets the list reflect
                        // the vote.
                        new GetParticipantsTask().execute(new String[]{accessToken, lang});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private enum VoteForParticipantResult {
        OK,
        VOTING_NOT_AVAILABLE_IN_GENERAL,
        ERROR_USER_NOT_LOGGED_IN,
        ERROR_USER_ALREADY_VOTED,
        ERROR_OTHER_REASONS,
        CONNECTION_ERROR
    }


    /**
     * Both fields stay null unless parsing sets them; the enclosing class reads the private fields
     * directly.
     */
    public static class ParticipantsGetResult {
        private List<GameParticipant> participants;
        private Boolean isVotingAvailable;
    }


    public static class VoteConfirmationDialogFragment extends DialogFragment {

        private String mName;
        private long mParticipantId;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Needs arguments, so instances must come from getInstance.
            mName = this.getArguments().getString("name");
            mParticipantId = this.getArguments().getLong("participantId");
        }

        public static VoteConfirmationDialogFragment getInstance(long participantId, String name) {
            VoteConfirmationDialogFragment fragment = new VoteConfirmationDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("participantId", participantId);
            bundle.putString("name", name);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(mName).setPositiveButton(R.string.text_vote, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String accessToken = getAccessToken(getActivity());
                    // Expects the voting screen to be the fragment in fragmentHolder; the cast
                    // fails otherwise.
                    VotesGameFragment instanceFragment = (VotesGameFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
                    // The inner task needs an enclosing instance, hence instanceFragment.new; the
                    // id is boxed to match the cast in doInBackground.
                    instanceFragment.new VoteForParticipant().execute(accessToken, Long.valueOf(mParticipantId));
                }
            }).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    VoteConfirmationDialogFragment.this.dismiss();
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

}
