// Stand-in for Crashlytics Answers (not served): logs the events; nothing is sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i("Answers", "logPurchase " + event);
    }
}
