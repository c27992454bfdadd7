/*
 * Records shop ids picked and unpicked as favourites, held as two long arrays and persisted as
 * JSON array text in a private preferences file. load decodes both lists, addSelected and
 * addDeselected append in memory, and save encodes and commits them. clear only empties the
 * in-memory lists until the next save.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Pending changes for favourite shop IDs.
 */
public class FavouriteShopChanges {
    private static final String TAG = FavouriteShopChanges.class.getSimpleName();
    private static final String PREFERENCES_NAME = "favourite_shops";
    private static final String PREFERENCE_SELECTED = "selected";
    private static final String PREFERENCE_DESELECTED = "deselected";

    private static FavouriteShopChanges sInstance = null;

    public static FavouriteShopChanges load(final Context context) {
        final SharedPreferences preferences = getPreferences(context);
        final FavouriteShopChanges data = new FavouriteShopChanges();

        // A missing key falls back to "[]", which decodes to an empty array, so a first load is
        // empty rather than failing.
        data.mSelectedShopIds = decode(preferences.getString(PREFERENCE_SELECTED, "[]"));
        data.mDeselectedShopIds = decode(preferences.getString(PREFERENCE_DESELECTED, "[]"));

        return data;
    }

    private FavouriteShopChanges() {
        this(new long[0], new long[0]);
    }

    private FavouriteShopChanges(final long[] selectedShopIds, final long[] deselectedShopIds) {
        mSelectedShopIds = selectedShopIds;
        mDeselectedShopIds = deselectedShopIds;
    }

    /**
     * Returns the held array itself, so a caller writing into it changes this object's state.
     */
    public long[] getSelectedShopIds() {
        return mSelectedShopIds;
    }

    public long[] getDeselectedShopIds() {
        return mDeselectedShopIds;
    }

    public boolean isEmpty() {
        return mSelectedShopIds.length == 0 && mDeselectedShopIds.length == 0;
    }

    public void clear() {
        // Both fields share one zero-length array; this works because add always copies instead of
        // writing in place.
        mSelectedShopIds = mDeselectedShopIds = new long[0];
    }

    public void addSelected(final long shopId) {
        mSelectedShopIds = add(mSelectedShopIds, shopId);
    }

    public void addDeselected(final long shopId) {
        mDeselectedShopIds = add(mDeselectedShopIds, shopId);
    }

    /**
     * Copies into an array one slot longer and puts the value in the new last slot, e.g. [3, 7]
     * plus 9 gives [3, 7, 9]. Duplicates are kept, and an id is never removed from the other list.
     */
    private static long[] add(final long[] ids, final long value) {
        final long[] result = Arrays.copyOf(ids, ids.length + 1);

        result[ids.length] = value;

        return result;
    }

    public boolean save(final Context context) {
        return save(context, this);
    }

    private static boolean save(final Context context, final FavouriteShopChanges data) {
        final SharedPreferences.Editor preferences = getPreferences(context).edit();

        preferences.putString(PREFERENCE_SELECTED, encode(data.mSelectedShopIds));
        preferences.putString(PREFERENCE_DESELECTED, encode(data.mDeselectedShopIds));

        // Returns whether commit wrote both values to storage.
        return preferences.commit();
    }

    /**
     * Builds JSON array text such as "[3,7]"; an empty array gives "[]".
     */
    private static String encode(final long[] values) {
        final JSONArray items = new JSONArray();

        for (final long value : values) {
            items.put(value);
        }

        return items.toString();
    }

    private static long[] decode(final String json) {
        long[] result;

        try {
            final JSONArray items = new JSONArray(json);
            final int count = items.length();

            result = new long[count];

            for (int i = 0;i != count;++i) {
                result[i] = items.getLong(i);
            }
        } catch (final JSONException e) {
            Log.e(TAG, "Could not decode values: " + e.getMessage());

            result = new long[0];
        }

        return result;
    }

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private long[] mSelectedShopIds;
    private long[] mDeselectedShopIds;
}
