package lt.cyvania.ozas;

import android.content.Context;

/**
 * Contains configuration settings for builds.
 */
public abstract class AppBuildConfig {

    /**
     * Picks which Config constant the whole app reads through CONFIG. Switch builds by changing
     * this value.
     */
    static private final Config DESIRED_CONFIG = Config.RELEASE;
    public static final Config CONFIG = DESIRED_CONFIG;

    public enum Config {

        /**
         * Arguments in order: service URL, files directory mode, crash-report API key, GCM sender
         * ID.
         */
        RELEASE_PIJUS(
                "http://api.service.example",
                Context.MODE_PRIVATE,
                "BUGSENSE_API_KEY",
                "GCM_SENDER_ID"),
        RELEASE(
                "http://api.service.example",
                Context.MODE_PRIVATE,
                "--------",
                "GCM_SENDER_ID");

        public final String SERVICE_URL;
        public final int FILES_DIRECTORY_MODE;
        public final String BUGSENSE_API_KEY;
        public final String GCM_SENDER_ID;

        /**
         * Create a new configuration.
         * @param serviceURL String The API endpoint to be used.
         * @param directoryMode int Context.MODE_* value
         */
        private Config(String serviceURL, int directoryMode, String bugsenseAPIKey, String gcmSenderID) {
            // The system property "ozas.service_url" points the app at another server.
            SERVICE_URL = System.getProperty("ozas.service_url", serviceURL);
            FILES_DIRECTORY_MODE = directoryMode;
            BUGSENSE_API_KEY = bugsenseAPIKey;
            GCM_SENDER_ID = gcmSenderID;
        }
    }

}
