/*
 * Backs an expandable list with one group row per game participant and no child rows. The
 * constructor and setNewData store the participant list and the voting-available flag, then derive
 * whether anyone has already voted. getGroupView combines those two flags with the row's own voted
 * flag to set the vote button's state, visibility and label. A button click is handed to the
 * PollingService, and a row click toggles the extra description text. Participant photos are
 * loaded through the shared Volley ImageLoader.
 */
package lt.cyvania.ozas.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.ozas.R;
import lt.cyvania.ozas.interfaces.PollingService;
import lt.cyvania.ozas.models.GameParticipant;

public class VotesGameParticipantsListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    private List<GameParticipant> mParticipants;
    private List<Boolean> mParticipantsExpands;
    private PollingService mPollingService;
    private boolean mIsVotingAvailable;
    /**
     * True once any participant in the current list is marked as voted; it controls the buttons on
     * every row.
     */
    private boolean mIsVotedInGeneral;
    private ImageLoader mImageLoader;
    private Context mContext;

    public VotesGameParticipantsListAdapter(Context context, PollingService pollingService, ImageLoader imageLoader,
                                            List<GameParticipant> data, Boolean isVotingAvailable) {
        this.mContext = context;
        this.mPollingService = pollingService;
        this.mImageLoader = imageLoader;
        if (mContext != null) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.mParticipants = data;
        int entitiesCount = (mParticipants == null) ? 0 : mParticipants.size();
        mParticipantsExpands = new ArrayList<>(entitiesCount);
        // Null, when no response told it, counts as not available.
        this.mIsVotingAvailable = Boolean.TRUE.equals(isVotingAvailable);
        // Must run after mParticipants is assigned, because it reads the list that was just
        // stored.
        determineIsVotedInGeneral();
    }

    public void setNewData(List<GameParticipant> data, boolean isVotingAvailable) {
        this.mParticipants = data;
        int size = (mParticipants == null) ? 0 : mParticipants.size();
        if (size != mParticipantsExpands.size()) {
            this.mParticipantsExpands = new ArrayList<>(size);
        }
        this.mIsVotingAvailable = isVotingAvailable;
        // The flag is recomputed from the new list, so the rows drawn after this call reflect the
        // latest voted state.
        determineIsVotedInGeneral();
    }

    /**
     * Sets mIsVotedInGeneral to true if any participant has getIsVoted() true. A null flag counts
     * as not voted, and so does a null or empty list.
     */
    private void determineIsVotedInGeneral() {
        if (mParticipants != null) {
            mIsVotedInGeneral = false;
            for (int i = 0; i < mParticipants.size(); i++) {
                if (mParticipants.get(i).getIsVoted() != null) {
                    if (mParticipants.get(i).getIsVoted()) {
                        mIsVotedInGeneral = true;
                        break;
                    }
                }
            }
        } else {
            mIsVotedInGeneral = false;
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getGroupCount() {
        return (mParticipants == null) ? 0 : mParticipants.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups never have children, so expanding a row adds nothing; getChild and getChildView
        // return null to match.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mParticipants.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group shares id 0, which is why hasStableIds reports false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (mInflater == null) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // A new row is inflated on every call, so no listener or visibility state carries over
        // from an earlier row.
        View v = mInflater.inflate(R.layout.item_votes_game_participant, null);

        final GameParticipant p = mParticipants.get(groupPosition);
        final ImageView ivParticipantImage = (ImageView) v.findViewById(R.id.participantImage);
        final TextView tvParticipantName = (TextView) v.findViewById(R.id.participantName);
        final TextView tvVotesCountValue = (TextView) v.findViewById(R.id.votesCountValue);
        final TextView tvVotesDescription = (TextView) v.findViewById(R.id.participantDescription);
        final TextView tvVotesDescriptionAdditional = (TextView) v.findViewById(R.id.participantDescriptionAdditional);
        Button btn = (Button) v.findViewById(R.id.voteForParticipant);

        // The button is enabled only when voting is available and nobody has voted yet.
        if (mIsVotingAvailable) {
            if (!mIsVotedInGeneral) {
                btn.setEnabled(true);
            } else {
                btn.setEnabled(false);
            }
        } else {
            btn.setEnabled(false);
        }
        // Once someone has voted while voting is open, only the chosen participant's button stays
        // visible. For example, if participant B is voted, A's button is GONE and B's is shown,
        // disabled, with the already-voted label.
        if (mIsVotedInGeneral && mIsVotingAvailable) {
            if (p.getIsVoted() != null && p.getIsVoted()) {
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.GONE);
            }
        } else {
            btn.setVisibility(View.VISIBLE);
        }
        // The label depends only on this participant's flag, and a null flag counts as not voted.
        if (p.getIsVoted() != null && p.getIsVoted()) {
            btn.setText(R.string.votes_game_already_voted);
        } else {
            btn.setText(R.string.text_vote);
        }
        // The click passes the row's id and name to the polling service. The adapter changes no
        // flags itself; they change only through setNewData.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPollingService.voteForParticipant(p.getId(), p.getName());
            }
        });

        tvParticipantName.setText(p.getName());
        // A leading space is prepended, so a count of 12 is shown as " 12".
        tvVotesCountValue.setText(" " + p.getVotesCount());
        boolean hasDesc = p.hasDescription();
        // The bold label is followed by the description, or by "-" when there is none.
        tvVotesDescription.setText(Html.fromHtml("<b>" + mContext.getString(R.string.text_description) + ": </b>" + ((hasDesc) ? p.getDescription() : "-")));
        if (p.hasPhoto()) {
            // The placeholder is shown while the image loads and also if loading fails. Rows
            // without a photo make no request.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivParticipantImage, R.drawable.image_placeholder,
                    R.drawable.image_placeholder);
            mImageLoader.get(p.getImageUrl(), listener);
        }
        if (hasDesc) {
            tvVotesDescriptionAdditional.setText(p.getDescription() + "");
            // The row becomes clickable only when there is a description to expand.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two views alternate. While the extra text is visible, the header shows
                    // only the label; when it is hidden, the header shows the label with the
                    // description inline.
                    if (tvVotesDescriptionAdditional.getVisibility() == View.VISIBLE) {
                        tvVotesDescriptionAdditional.setVisibility(View.GONE);
                        tvVotesDescription.setText(Html.fromHtml("<b>" + mContext.getString(R.string.text_description) + ": </b>" + p.getDescription()));
                    } else {
                        tvVotesDescriptionAdditional.setVisibility(View.VISIBLE);
                        tvVotesDescription.setText(Html.fromHtml("<b>" + mContext.getString(R.string.text_description) + ": </b>"));
                    }
                }
            });
        }
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }
}
