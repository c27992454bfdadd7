package lt.cyvania.ozas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;

import java.io.IOException;
import java.util.Locale;

import lt.cyvania.ozas.database.DataUpdates;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.helpers.GcmHelper;
import lt.cyvania.ozas.helpers.ImageSizeHelper;
import lt.cyvania.ozas.models.Language;
import lt.cyvania.ozas.models.PushToken;
import lt.cyvania.ozas.services.UpdateService;
import lt.weltatra.android.utils.network.NetworkStateObserver;
import lt.weltatra.android.utils.receivers.NetworkStateReceiver;

/**
 * Base activity
 */
public abstract class BaseActivity extends AppCompatActivity implements NetworkStateObserver {
    private static final String TAG = BaseActivity.class.getSimpleName();

    private static final boolean SHOW_PUSH_TOKEN_RESULT     = true;

    private static final boolean RESEND_GCM_REGISTRATION_ID = false;

    /**
     * Milliseconds between polls of the last update timestamp in AsyncUpdateWaiter.
     */
    private static final long DATA_WAITER_SLEEP = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before anything else here that could throw.
        BugSenseHandler.initAndStartSession(this, AppBuildConfig.CONFIG.BUGSENSE_API_KEY);

        // The language is applied before subclasses inflate layouts after super.onCreate, so
        // resources load in the chosen locale.
        loadCurrentLanguage();

        // check if Google Play is available in this device
        if (GcmHelper.getPlayServiceAvailability(this) == GcmHelper.PlayServiceAvailability.NOT_AVAILABLE) {
            Log.e(TAG, "Play service is not available on this device.");
            // Returns early, so the image helper, network observer and first-data wait are
            // skipped.
            finish();
            return;
        }

        // initialize image size helper
        ImageSizeHelper.getInstance(this);

        // bind activity as network state observer
        NetworkStateReceiver.registerNetworkStateObserver(this);

        // check if data was downloaded at least once
        if (!isAnyDataDownloaded(this)) {
            // Shows a non-cancelable progress dialog until the first data exists. The waiter only
            // polls; it does not start a download itself.
            new AsyncUpdateWaiter(this).execute();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied so the app's chosen language survives a configuration change from the system.
        loadCurrentLanguage();
        Log.e("onConfigurationChanged " + getClass().getSimpleName(), " " + newConfig.locale);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only AVAILABLE_READY registers. Every other state shows the dialog on each resume.
        if (GcmHelper.getPlayServiceAvailability(this) == GcmHelper.PlayServiceAvailability.AVAILABLE_READY) {

            PushToken pushToken = PushToken.load(this);
            String regId = pushToken.getToken();

            boolean isRegIdEmpty = (regId == null || regId.isEmpty());

            // Registration repeats when no token is stored or the stored app version differs from
            // the current versionCode.
            if (isRegIdEmpty || pushToken.getAppVersion() != getAppVersion(this)) {

                // register GCM only if the app was updated or we don't have registration
                registerGcmAsync();
            }

        } else {

            // tell the user that Play Services are missing
            new AlertDialog.Builder(this)
                    .setTitle("Play Service not available")
                    .setMessage("Google play service is not available. Install it")
                    .setNegativeButton("OK", null).create().show();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        NetworkStateReceiver.unregisterNetworkStateObserver(this);
    }

    @Override
    public void onNetworkStateChange() {
        // Every network state change starts the update service.
        startUpdateService();
    }

    /**
     * Starts update service that downloads data in asynchronous mode
     */
    public void startUpdateService() {
        Intent serviceIntent = new Intent(this, UpdateService.class);
        startService(serviceIntent);
    }

    /**
     * Register GCM in the background.
     */
    private void registerGcmAsync() {
        // Registration runs off the main thread. An IOException is logged and yields null.
        // onPostExecute starts an update only for a non-empty ID.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String regID = null;
                try {
                    regID = GcmHelper.register(BaseActivity.this, AppBuildConfig.CONFIG.GCM_SENDER_ID);
                } catch (IOException exception) {
                    Log.e(TAG, "Could not register GCM: " + exception.getMessage());
                }

                return regID;
            }

            @Override
            protected void onPostExecute(String regId) {
                if (regId != null && !regId.isEmpty()) {
                    startUpdateService();
                } else {
                    Log.v(TAG, "Empty GCM registration ID was received.");
                }
            }
        }.execute();

    }

    private String getPushToken() {
        return PushToken.load(this).getToken();
    }

    /**
     * Loads current language from settings and changes application locale accordingly
     */
    private void loadCurrentLanguage() {
        String currentLanguage = Language.getCurrent(this);

        setAndroidLocale(currentLanguage);
    }

    /**
     * Adds given text to clipboard.
     *
     * @param context applicatioan context
     * @param label   label that would be used for clipboard
     * @param textToCopy text that would be copied to clipboard
     */
    private static void addToClipboard(Context context, String label, String textToCopy) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, textToCopy);
            clipboard.setPrimaryClip(clip);
        } else {
            @SuppressWarnings("deprecation")
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(textToCopy);
        }
    }

    /**
     * Updates current android locale for selected language
     * @param lang selected language
     */
    private void setAndroidLocale(String lang) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Changes the shared Resources configuration in place, so later resource lookups use this
        // locale.
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, dm);
    }

    /**
     * Checks if there is data that were downloaded at least once
     *
     * @param context
     * @return true - if data exists, false - otherwise
     */
    private static boolean isAnyDataDownloaded(Context context) {
        // A timestamp above zero means at least one update has completed.
        return DataUpdates.getLastTimestamp(context) > 0;
    }

    /**
     * Gets application version. Method is used for GCM to detect if ID has expired after
     * application update.
     *
     * @param context application context
     * @return application version
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so this wraps the checked exception unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Asynchronous task that shows a progress dialog and waits until any data is downloaded.
     */
    private static class AsyncUpdateWaiter extends AsyncTask<Void, Void, Void> {

        private ProgressDialog mDialog;

        private Context mContext;
        /**
         * Written only by the background loop.
         */
        private boolean mReady = false;

        /**
         * Creates a new task that is used for waiting for first time update.
         *
         * @param context application context
         */
        public AsyncUpdateWaiter(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mDialog = new ProgressDialog(mContext);
            // Not cancelable, so the user can't dismiss it before data arrives.
            mDialog.setCancelable(false);
            mDialog.setIndeterminate(true);
            mDialog.setMessage(mContext.getString(R.string.alert_data_being_downloaded));
            mDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // wait while data is ready
                while (!mReady) {
                    Thread.sleep(DATA_WAITER_SLEEP);

                    // check if data is downloaded
                    mReady = isAnyDataDownloaded(mContext);
                }
            } catch (InterruptedException exception) {
                Log.w(TAG, "Interrupted while waiting: " + exception.getMessage() + ".");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Also runs after an interrupt, so the dialog never stays on screen once the task
            // ends.
            mDialog.dismiss();
            // The screen was built before the data existed: build it again with the data.
            ((Activity) mContext).recreate();
        }

    }
}
