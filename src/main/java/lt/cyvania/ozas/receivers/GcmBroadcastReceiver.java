package lt.cyvania.ozas.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import lt.cyvania.ozas.services.GcmIntentService;

/**
 * Receives GCM messages and hands them to {@link lt.cyvania.ozas.services.GcmIntentService},
 * holding a wake lock until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The message's action and extras are passed on unchanged.
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, GcmIntentService.class);
        startWakefulService(context, serviceIntent);
    }

}
