// Stand-in for Google Analytics (play-services-analytics is not served, and its collection server
// can't be had): trackers keep their hits on the device until dispatchLocalHits, which writes them
// to the log; nothing goes over the network.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Map<String, String>> pendingHits = new ArrayList<Map<String, String>>();
    private final Logger logger = new Logger();

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /** A tracker set up from an XML resource of string items (ga_trackingId and the like). */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, TrackerConfig.read(context, configResId));
    }

    /** There is no automatic dispatch: hits are handed on when dispatchLocalHits asks. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    synchronized void queue(Map<String, String> hit) {
        pendingHits.add(hit);
        if (logger.getLogLevel() == Logger.LogLevel.VERBOSE) {
            Log.v("GAv4", "queued " + hit);
        }
    }

    /** Hands the pending hits on; with no collection server they end in the log. */
    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : pendingHits) {
            Log.i("GAv4", "hit " + hit);
        }
        pendingHits.clear();
    }
}
