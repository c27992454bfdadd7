/*
 * Stand-in for the BugSense crash reporter (com.bugsense.trace.BugSenseHandler), which no Maven
 * registry serves. It reports nothing: crashes go to the platform's own handler as usual.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

    public static void initAndStartSession(Context context, String apiKey) {
        // Nothing to start.
    }
}
