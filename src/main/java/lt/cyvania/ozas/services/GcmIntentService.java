/*
 * Turns incoming GCM messages into a notification and then triggers a data update. onHandleIntent
 * shows a notification only for regular messages and starts UpdateService whatever the message
 * type, including send errors and deleted-message notices, before releasing the wake lock. The
 * action_open extra is JSON naming a screen and an item; the two toContentUri methods and
 * toContentUriScreen turn it into a ContentUri that MainActivity receives as a string extra.
 */
package lt.cyvania.ozas.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import lt.cyvania.ozas.MainActivity;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.ContentUri;
import lt.cyvania.ozas.receivers.GcmBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@link android.app.IntentService} is started by
 * {@link lt.cyvania.ozas.receivers.GcmBroadcastReceiver} and handles GCM messages.
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();

    /**
     * One fixed id, so each new push replaces a notification still showing from an earlier one.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Values expected in the screen_id field of action_open; toContentUriScreen maps them to
     * ContentUri.Screen.
     */
    private static final long SCREEN_ID_SHOPS = 1;
    private static final long SCREEN_ID_EVENTS = 2;
    private static final long SCREEN_ID_PROMOTIONS = 3;
    private static final long SCREEN_ID_NEWS = 4;
    private static final long SCREEN_ID_MOVIES = 5;

    public GcmIntentService() {
        super(GcmIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // Has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(TAG, "Message send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.d(TAG, "Received message that was deleted on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.v(TAG, "Received: " + extras.toString());
                showNotification(extras);
            }
        }

        // Runs for every message type, so any push also refreshes local data; the wake lock is
        // released only after the service has been started.
        startUpdateService();

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(Bundle extras) {
        // Missing title or body extras give null text; a missing action_open gives a null
        // ContentUri, and the notification then opens MainActivity without a content extra.
        String title = extras.getString("title");
        String text = extras.getString("body");
        ContentUri contentUri = toContentUri(extras.getString("action_open"));
        showNotification(title, text, contentUri);
    }

    private void showNotification(String title, String text, ContentUri contentUri) {
        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP a running MainActivity is brought forward and receives
        // this intent instead of a new copy being stacked.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (contentUri != null) {
            Log.d(TAG, "ContentURI=`" + contentUri.toString() + "`.");
            notificationIntent.putExtra(MainActivity.EXTRA_CONTENT_URI, contentUri.toString());
        }
        // Every notification uses request code 0, so FLAG_UPDATE_CURRENT puts this push's extras
        // into a PendingIntent that is still pending. FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // BigTextStyle shows the full body when expanded; auto-cancel removes the notification
        // once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text))
                .setAutoCancel(true)
                .setContentText(text);

        builder.setContentIntent(contentIntent);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Expects JSON such as {"screen_id":3,"item_id":42}, which gives the PROMOTIONS screen with
     * item 42; malformed JSON or a missing key is logged and yields null.
     */
    private static ContentUri toContentUri(String jsonActionString) {
        ContentUri result = null;
        if (jsonActionString != null) {
            try {
                JSONObject action = new JSONObject(jsonActionString);
                result = toContentUri(action.getLong("screen_id"), action.getLong("item_id"));
            } catch (JSONException e) {
                Log.e(TAG, "JSONException parsing action: " + e.getMessage() + ".");
            }
        }
        return result;
    }

    private static ContentUri toContentUri(long screenId, long itemId) {
        ContentUri result = null;
        // If the ContentUri constructor rejects its arguments with IllegalArgumentException, that
        // is logged and null is returned, so a bad action still leaves a plain notification.
        try {
            result = new ContentUri(toContentUriScreen(screenId), itemId);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Could not create content uri: " + e.getMessage() + ".");
        }
        return result;
    }

    private static ContentUri.Screen toContentUriScreen(long screenId) {
        // Any screen id outside 1 to 5, such as 6, gives null.
        return screenId == SCREEN_ID_SHOPS ? ContentUri.Screen.SHOPS :
                screenId == SCREEN_ID_EVENTS ? ContentUri.Screen.EVENTS :
                        screenId == SCREEN_ID_NEWS ? ContentUri.Screen.NEWS :
                                screenId == SCREEN_ID_PROMOTIONS ? ContentUri.Screen.PROMOTIONS :
                                        screenId == SCREEN_ID_MOVIES ? ContentUri.Screen.MOVIES :
                                                null;
    }

    private void startUpdateService() {
        Intent intent = new Intent(this, UpdateService.class);
        startService(intent);
    }
}
