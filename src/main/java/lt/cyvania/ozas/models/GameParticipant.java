/*
 * Parses voting-game participants from a JSON array into serializable objects carrying a name, an
 * optional image and description, and vote state. toList is the only way to build them, through
 * the private constructor.
 */
package lt.cyvania.ozas.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Participant in a game.
 */
public class GameParticipant implements Serializable {

    private long mId;
    private String mName;
    private String mImageUrl;
    private String mDescription;
    private Boolean mIsVoted;
    private long mVotesCount;


    /**
     * Only "id" and "name" are required; the other keys may be absent or JSON null. In that case
     * the description stays "", the image URL and voted flag stay null, and the vote count stays
     * 0.
     */
    private GameParticipant(final JSONObject data)
        throws JSONException
    {
        mDescription = "";

        mId = data.getLong("id");
        mName = data.getString("name");
        if (!data.isNull("image")) {
            mImageUrl = data.getString("image");
        }
        if (!data.isNull("description")) {
            mDescription = data.getString("description");
        }

        if (!data.isNull("is_voted")) {
            mIsVoted = data.getBoolean("is_voted");
        }
        if (!data.isNull("votes_count")) {
            mVotesCount = data.getLong("votes_count");
        }

    }

    public static List<GameParticipant> toList(final JSONArray data) throws JSONException {
        final List<GameParticipant> result = new ArrayList<>();
        final int count = data.length();

        for (int i = 0;i != count;++i) {
            result.add(new GameParticipant(data.getJSONObject(i)));
        }

        return result;
    }

    /**
     * Both checks treat null and "" alike, so a participant without an image key reports no photo.
     */
    public boolean hasDescription() { return mDescription != null && !mDescription.equals(""); }
    public boolean hasPhoto() { return mImageUrl != null && !mImageUrl.equals(""); }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public Boolean getIsVoted() {
        return mIsVoted;
    }

    public long getVotesCount() {
        return mVotesCount;
    }
}
