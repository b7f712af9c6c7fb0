// Stand-in for the Crashlytics crash-report service (not served to this build): exceptions the
// app reports are written to the log instead of being sent.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Reported exception", throwable);
    }
}
