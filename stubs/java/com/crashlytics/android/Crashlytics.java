// Stand-in for the Crashlytics Fabric kit (not served).
package com.crashlytics.android;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    /** Written to the device log, as the Firebase stand-in does. */
    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void logException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
