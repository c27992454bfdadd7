/*
 * Keeps the signed-in user's state in a private shared-preferences file: whether the login screen
 * was seen, a registration flag, user id, display name and access token. load reads a snapshot
 * into a new object, and the setters change only that object. save writes all five values back,
 * and clear wipes the file so the next load returns the defaults.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Authenticated Facebook user.
 */
public class FacebookUser {
    /**
     * Name of the private preferences file; clear empties this whole file, so any other key stored
     * here would be lost too.
     */
    private static final String PREFERENCES_NAME = "facebook";
    private static final String PREFERENCE_SEEN_LOGIN = "seen_login";
    private static final String PREFERENCE_REGISTERED = "registered";
    private static final String PREFERENCE_USER_ID = "user_id";
    private static final String PREFERENCE_ACCESS_TOKEN = "access_token";
    private static final String PREFERENCE_NAME = "name";

    /**
     * These initial values double as fallbacks in the constructor, so a fresh install loads as not
     * seen, not registered, with all strings null.
     */
    private boolean mSeenLogin = false;
    private boolean mRegistered = false;
    private String mUserId = null;
    private String mAccessToken = null;
    private String mName = null;

    public static FacebookUser load(final Context context) {
        return new FacebookUser(getPreferences(context));
    }

    /**
     * Removes every key and commits synchronously; an instance already in memory keeps its values,
     * and saving it afterwards writes them back.
     */
    public static void clear(final Context context) {
        final SharedPreferences.Editor preferences = getPreferences(context).edit();

        preferences.clear();

        preferences.commit();
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(final String userId) {
        mUserId = userId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(final String accessToken) {
        mAccessToken = accessToken;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public boolean isRegistered() {
        return mRegistered;
    }

    public void setRegistered(final boolean registered) {
        mRegistered = registered;
    }

    public boolean hasSeenLogin() {
        return mSeenLogin;
    }

    public void setSeenLogin(final boolean seenLogin) {
        mSeenLogin = seenLogin;
    }

    /**
     * Puts all five values in one editor and commits synchronously, so they are stored together; a
     * field that is null loads back as null.
     */
    public void save(final Context context) {
        final SharedPreferences.Editor preferences = getPreferences(context).edit();

        preferences.putBoolean(PREFERENCE_SEEN_LOGIN, mSeenLogin);
        preferences.putBoolean(PREFERENCE_REGISTERED, mRegistered);
        preferences.putString(PREFERENCE_USER_ID, mUserId);
        preferences.putString(PREFERENCE_NAME, mName);
        preferences.putString(PREFERENCE_ACCESS_TOKEN, mAccessToken);

        preferences.commit();
    }

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Private, so instances come only from load; each getter's second argument is the field's
     * initial value, used when the key is absent.
     */
    private FacebookUser(final SharedPreferences preferences) {
        mSeenLogin = preferences.getBoolean(PREFERENCE_SEEN_LOGIN, mSeenLogin);
        mRegistered = preferences.getBoolean(PREFERENCE_REGISTERED, mRegistered);
        mUserId = preferences.getString(PREFERENCE_USER_ID, mUserId);
        mName = preferences.getString(PREFERENCE_NAME, mName);
        mAccessToken = preferences.getString(PREFERENCE_ACCESS_TOKEN, mAccessToken);
    }
}
