// Stand-in for the Crashlytics crash-report service (com.crashlytics.android.Crashlytics): there is
// no report service here, so the exception is written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
