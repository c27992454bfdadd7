/*
 * Turns a JSON array of gifts into serializable objects with an id, image URL, text and remaining
 * count. Equality compares all four values, while hashCode uses only the id.
 */
package lt.cyvania.ozas.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gift model object.
 */
public class Gift implements Serializable {
    private static final String TAG = Gift.class.getSimpleName();

    public static List<Gift> toList(final JSONArray items) throws JSONException {
        final List<Gift> result = new ArrayList<Gift>();
        final int count = items.length();

        for (int i = 0;i != count;++i) {
            result.add(new Gift(items.getJSONObject(i)));
        }

        return result;
    }

    private Gift(final JSONObject item) throws JSONException {
        mId = item.getLong("id");
        mImageUrl = item.getString("image_url");
        mDescription = item.getString("text");
        // Clamps the count at zero, e.g. -3 from the server becomes 0.
        mLeftCount = Math.max(0, item.getInt("count_left"));
    }

    public long getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getLeftCount() {
        return mLeftCount;
    }

    @Override
    public boolean equals(final Object other) {
        return equals(this, (Gift)other);
    }

    /**
     * Equal gifts have equal ids, so the id alone keeps this consistent with equals.
     */
    @Override
    public int hashCode() {
        return (int)(mId ^ (mId >>> 32));
    }

    /**
     * Null-aware comparison: the same reference or two nulls are equal, and exactly one null is
     * not. Otherwise the id, remaining count, description and image URL must all match, with the
     * numeric checks first. For example, two copies of id 5 with 2 and 1 left are not equal.
     */
    public static boolean equals(final Gift gift0, final Gift gift1) {
        final boolean result;

        if (gift0 == gift1) {
            result = true;
        } else if (gift0 == null || gift1 == null) {
            result = false;
        } else if (gift0.mId != gift1.mId) {
            result = false;
        } else if (gift0.mLeftCount != gift1.mLeftCount) {
            result = false;
        } else if (!gift0.getDescription().equals(gift1.getDescription())) {
            result = false;
        } else if (!gift0.getImageUrl().equals(gift1.getImageUrl())) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    private long mId;
    private String mImageUrl;
    private String mDescription;
    private int mLeftCount;    
}
