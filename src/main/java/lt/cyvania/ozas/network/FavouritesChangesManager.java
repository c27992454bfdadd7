/*
 * Pushes locally recorded favourite-shop selections and deselections to the server through the
 * WebService singleton, using the stored user's access token. synchronize loads the pending
 * changes from the context. It returns early, only logging, when there are no changes or no token
 * is stored. It clears and saves the change set only after an OK status, so a failed attempt
 * leaves the changes in place for a later call.
 */
package lt.cyvania.ozas.network;

import android.content.Context;
import android.util.Log;

import lt.cyvania.ozas.models.FacebookUser;
import lt.cyvania.ozas.models.FavouriteShopChanges;
import lt.weltatra.android.utils.network.BaseWebService;

/**
 * Responds to changes made to selected favourite shops.
 * Tries to synchronize information using {@link lt.cyvania.ozas.network.WebService} when possible.
 */
public class FavouritesChangesManager {
    private static final String TAG = FavouritesChangesManager.class.getSimpleName();
    /**
     * Created lazily by getInstance. The class holds no other state, so every caller shares this
     * one stateless object.
     */
    private static FavouritesChangesManager sInstance = null;

    /**
     * Returns singleton instance of this class.
     *
     * @return instance.
     */
    public static synchronized FavouritesChangesManager getInstance() {
        if (sInstance == null) {
            sInstance = new FavouritesChangesManager();
        }
        return sInstance;
    }

    private FavouritesChangesManager() {
    }

    /**
     * Synchronizes selected favourite shops with server using {@link lt.cyvania.ozas.network.WebService}
     * and provided context.
     *
     * @param context context to access resources.
     */
    public void synchronize(Context context) {
        FavouriteShopChanges data = FavouriteShopChanges.load(context);
        if (data.isEmpty()) {
            Log.v(TAG, "Skipping synchronization: no changes.");
        } else {
            FacebookUser user = FacebookUser.load(context);
            // A null token means no user is stored. The pending changes stay untouched until a
            // later call finds a token.
            if (user.getAccessToken() == null) {
                Log.v(TAG, "Skipping synchronization: no user.");
            } else {
                // Both id arrays go in one request, and the response status alone decides whether
                // the local changes are dropped.
                BaseWebService.Response response = WebService.getInstance().updateFavourites(
                        user.getAccessToken(),
                        data.getSelectedShopIds(),
                        data.getDeselectedShopIds()
                );
                switch (response.getStatus()) {
                    case WebService.Status.SC_OK: {
                        Log.v(TAG, "Favourite shops updated.");
                        // The set is cleared in memory, then persisted. If saving fails, the
                        // stored set still holds changes that were already sent, and they go out
                        // again on the next call.
                        data.clear();
                        if (!data.save(context)) {
                            Log.e(TAG, "Failed to clear favourite shop changes.");
                        }
                    }
                    break;
                    // Any other status, including INVALID_FACEBOOK_ACCESS_TOKEN, keeps the stored
                    // changes for a later retry.
                    default:
                        Log.e(TAG, "Failed to synchronize shop favourites with status=" + response.getStatus() + ".");
                        break;
                }
            }
        }
    }

}
