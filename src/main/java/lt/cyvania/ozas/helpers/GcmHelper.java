package lt.cyvania.ozas.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import lt.cyvania.ozas.models.PushToken;

/**
 * Google Play services check and GCM registration.
 */
public class GcmHelper {

    public enum PlayServiceAvailability {
        /**
         * Play services are installed and usable.
         */
        AVAILABLE_READY,
        /**
         * Play services can be used once the user installs, updates or enables them.
         */
        AVAILABLE_NOT_READY,
        /**
         * Play services can not be used on this device.
         */
        NOT_AVAILABLE
    }

    public static PlayServiceAvailability getPlayServiceAvailability(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return PlayServiceAvailability.AVAILABLE_READY;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            return PlayServiceAvailability.AVAILABLE_NOT_READY;
        } else {
            return PlayServiceAvailability.NOT_AVAILABLE;
        }
    }

    /**
     * Registers with GCM and stores the new token with the current app version. The token is
     * stored as not registered, so UpdateService sends it to the web service. Blocks, so it must
     * not run on the main thread.
     *
     * @param context  application context
     * @param senderId GCM sender ID
     * @return registration ID (push token)
     * @throws IOException if GCM registration failed
     */
    public static String register(Context context, String senderId) throws IOException {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String token = gcm.register(senderId);

        PushToken pushToken = PushToken.load(context);
        pushToken.setToken(token);
        pushToken.setAppVersion(getAppVersion(context));
        pushToken.setRegistered(false);
        pushToken.save(context);

        return token;
    }

    /**
     * Gets application version, stored with the token to detect if it has expired after an
     * application update.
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

}
