/*
 * Stand-in for Google Analytics v3's com.google.analytics.tracking.android.EasyTracker, which no
 * Maven registry serves. It sends nothing anywhere: activity starts and stops and each hit are
 * only written to the log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    private static final String TAG = EasyTracker.class.getSimpleName();

    private static EasyTracker sInstance = null;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        Log.v(TAG, "Activity start: " + activity.getClass().getSimpleName() + ".");
    }

    public void activityStop(Activity activity) {
        Log.v(TAG, "Activity stop: " + activity.getClass().getSimpleName() + ".");
    }

    public void send(Map<String, String> hit) {
        Log.v(TAG, "Hit: " + hit + ".");
    }
}
