/*
 * Stand-in for Google Play services' GCM client (com.google.android.gms.gcm.GoogleCloudMessaging),
 * which no Maven registry serves. It knows no server: register hands out a fresh token made from
 * a random UUID, and getMessageType reads the message type from the received intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    /**
     * Action of the broadcasts that carry GCM messages.
     */
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /**
     * Extra that names the kind of a received broadcast; a plain message has none.
     */
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging sInstance = null;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /**
     * Registers the app for messages from the given senders.
     *
     * @return a new registration ID; each call gives a different one
     * @throws IOException if no sender ID is given
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender ID");
        }
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @return the message type of a GCM broadcast: the intent's "message_type" extra, or
     * MESSAGE_TYPE_MESSAGE when it has none; null for an intent that is not a GCM message
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return (messageType == null) ? MESSAGE_TYPE_MESSAGE : messageType;
    }
}
