/*
 * Stand-in for the Facebook SDK's login, which no Maven registry serves. It knows no Facebook: the
 * device's one account has a user ID made once per install, each sign-in hands out a fresh access
 * token made from a random UUID, and the name is made from the user ID.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FacebookSignIn {
    private static final String PREFERENCES_NAME = "facebook_sign_in";
    private static final String PREFERENCE_USER_ID = "user_id";

    public final String userId;
    public final String accessToken;
    public final String name;

    private FacebookSignIn(String userId, String accessToken, String name) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.name = name;
    }

    /**
     * Signs the device's account in: the same user ID every time, a new access token each time.
     */
    public static FacebookSignIn signIn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String userId = preferences.getString(PREFERENCE_USER_ID, null);
        if (userId == null) {
            userId = Long.toString(UUID.randomUUID().getMostSignificantBits() >>> 16);
            preferences.edit().putString(PREFERENCE_USER_ID, userId).commit();
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        return new FacebookSignIn(userId, accessToken, "User " + userId);
    }
}
