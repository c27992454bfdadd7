/*
 * Keeps a push token, a registered flag and an app version in a private SharedPreferences file.
 * load reads all three into a new object, and the setters change only that in-memory copy. Nothing
 * reaches storage until save is called.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.content.SharedPreferences;

public class PushToken {
    private static final String PREFERENCES_NAME        = "push_token"; // NON-NLS
    private static final String PREFERENCE_REGISTERED   = "registered"; // NON-NLS
    private static final String PREFERENCE_APP_VERSION  = "app_version"; // NON-NLS
    private static final String PREFERENCE_TOKEN        = "token"; // NON-NLS

    /**
     * These initial values double as the defaults passed to the preference reads, so missing keys
     * give false, 0 and null.
     */
    private boolean          mRegistered = false;
    private long             mAppVersion = 0;
    private String           mToken      = null;

    private PushToken(SharedPreferences prefs) {
        mRegistered = prefs.getBoolean(PREFERENCE_REGISTERED, mRegistered);
        mAppVersion = prefs.getLong(PREFERENCE_APP_VERSION, mAppVersion);
        mToken = prefs.getString(PREFERENCE_TOKEN, mToken);
    }

    public static PushToken load(Context context) {
        return new PushToken(getPreferences(context));
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public boolean isRegistered() {
        return mRegistered;
    }

    public void setRegistered(boolean registered) {
        mRegistered = registered;
    }

    public long getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(long version) {
        mAppVersion = version;
    }

    public void save(Context context) {
        // All three values go through one editor, and commit applies the batch synchronously,
        // blocking the calling thread until it is written.
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(PREFERENCE_REGISTERED, mRegistered);
        editor.putLong(PREFERENCE_APP_VERSION, mAppVersion);
        editor.putString(PREFERENCE_TOKEN, mToken);
        editor.commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
