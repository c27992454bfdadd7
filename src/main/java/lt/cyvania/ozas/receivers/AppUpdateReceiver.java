/*
 * Reacts to a package broadcast whose data mentions this app's package by registering with GCM
 * and, on success, starting UpdateService. Registration does network I/O, so it runs in
 * doInBackground, and the service is started from onPostExecute on the main thread.
 */
package lt.cyvania.ozas.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import lt.cyvania.ozas.AppBuildConfig;
import lt.cyvania.ozas.helpers.GcmHelper;
import lt.cyvania.ozas.services.UpdateService;

public class AppUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = AppUpdateReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Broadcasts whose data string does not contain the package name are ignored.
        if (!intent.getDataString().contains("lt.cyvania.ozas")) {
            return;
        }

        Log.e(TAG, "App is updated");

        (new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String registrationId = null;
                try {
                    registrationId = GcmHelper.register(context, AppBuildConfig.CONFIG.GCM_SENDER_ID);
                } catch (IOException e) {
                    Log.e(TAG, "Could not register GCM: " + e.getMessage());
                }
                // Null after an IOException, which onPostExecute treats like an empty id.
                return registrationId;
            }

            @Override
            protected void onPostExecute(String registrationId) {
                // No update run starts without a registration id; the id itself is not passed on
                // to the service.
                if (registrationId == null || registrationId.isEmpty()) {
                    Log.v(TAG, "Empty GCM registration ID was received.");
                    return;
                }
                Intent updateServiceIntent = new Intent(context, UpdateService.class);

                context.startService(updateServiceIntent);
            }
        }).execute();
    }
}
