/*
 * Stores the chosen interface language code in its own private preferences file. getCurrent falls
 * back to "lt" when nothing has been saved.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Language settings model.
 */
public class Language {
    public static final String[] SUPPORTED_LANGUAGES = {
        "en",
        "lt",
        "ru"
    };

    public static final String ENGLISH = "en";
    public static final String LITHUANIAN = "lt";
    public static final String RUSSIAN = "ru";

    private static final String DEFAULT = LITHUANIAN;

    private static final String PREFERENCES_NAME = "language";
    private static final String PREFERENCE_LANGUAGE = "language";

    public static String getCurrent(final Context context) {
        final SharedPreferences preferences = getPreferences(context);
        return preferences.getString(PREFERENCE_LANGUAGE, DEFAULT);
    }

    /**
     * Null is rejected with IllegalArgumentException before anything is written. Any other string
     * is stored as given, including codes not in SUPPORTED_LANGUAGES, and commit writes it
     * synchronously.
     */
    public static void setCurrent(final Context context, final String value) {
        if (value == null) {
            throw new IllegalArgumentException("Language is null");
        }

        final SharedPreferences preferences = getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PREFERENCE_LANGUAGE, value);

        editor.commit();
    }

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
