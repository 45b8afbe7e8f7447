package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for Flurry analytics: the served Flurry artifact lacks init(Context, String), and
 * analytics are not rebuilt here, so init does nothing.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }
}
