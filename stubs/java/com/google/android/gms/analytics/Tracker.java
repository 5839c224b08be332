// Stand-in for a Google Analytics tracker (see GoogleAnalytics): each hit gets the tracker's own
// parameters and is queued on the device.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> params;

    Tracker(GoogleAnalytics analytics, Map<String, String> params) {
        this.analytics = analytics;
        this.params = params;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        params.put("&aip", enabled ? "0" : "1");
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<String, String>(params);
        all.putAll(hit);
        analytics.queue(all);
    }
}
