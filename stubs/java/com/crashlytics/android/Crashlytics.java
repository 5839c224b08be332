// Stand-in for the Crashlytics Fabric kit (not served).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
