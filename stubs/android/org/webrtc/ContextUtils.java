package org.webrtc;

import android.content.Context;

/**
 * Stand-in for WebRTC's ContextUtils (no registry serves it): keeps the application context given
 * to initialize. Nothing in the app calls initialize, so getApplicationContext gives null.
 */
public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        // WebRTC stores the given context unchanged.
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
