// Stand-in for the Crashlytics NDK Fabric kit (not served).
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
