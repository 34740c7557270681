// Stand-in for Crashlytics crash reporting (not served): logs what it is given; nothing is sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
