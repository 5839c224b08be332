// Stand-in for Firebase Crashlytics (not served): what would be sent to the crash service is
// written to the device log instead.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    static final String TAG = "Crashlytics";

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recorded exception", throwable);
    }
}
