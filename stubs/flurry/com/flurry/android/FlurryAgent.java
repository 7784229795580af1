package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK, an outside service that can't be had here: it takes the session
 * calls the screens make and does nothing with them.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    /**
     * Empty here; Flurry's starts an analytics session.
     */
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
