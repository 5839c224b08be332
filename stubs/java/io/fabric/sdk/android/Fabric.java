// Stand-in for Fabric (not served; the service is gone): keeps the kits it is given and starts
// nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Kit> KITS = new ArrayList<Kit>();

    public static synchronized void with(Context context, Kit... kits) {
        KITS.addAll(Arrays.asList(kits));
    }
}
