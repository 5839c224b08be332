/*
 * Wraps Google Analytics: a synchronized lazy cache hands out one Tracker per TrackerName, and the
 * send methods build event, timing or custom-dimension hits on APP_TRACKER. Dispatch helpers turn
 * off periodic dispatch and flush queued hits on demand, so callers decide when hits leave the
 * device. Other helpers map the default language to a number and counts to bucket labels.
 */
package com.pelrofen.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.pelrofen.BCRLite.R;

import java.util.HashMap;
import java.util.Locale;

public final class GAUtil {

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER, 
        GLOBAL_TRACKER, 
        ECOMMERCE_TRACKER
    }

    /**
     * Shared by all callers; getTracker being synchronized on the class is what guards this map.
     */
    private static HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /**
     * Creates a tracker on the first request for a name and reuses it afterwards; every branch
     * loads the same R.xml.analytics_app_tracker configuration, so the names differ only as
     * separate instances. Verbose SDK logging is set each time a tracker is created.
     */
    synchronized private static Tracker getTracker(Context context, TrackerName appTracker) {
        if (!trackers.containsKey(appTracker)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            Tracker t;
            if (appTracker == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.analytics_app_tracker);
            } else if (appTracker == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.analytics_app_tracker);
            } else {
                t = analytics.newTracker(R.xml.analytics_app_tracker);
            }
            t.enableAdvertisingIdCollection(true);
            trackers.put(appTracker, t);
        }
        return trackers.get(appTracker);
    }

    /**
     * Sets raw Measurement Protocol fields: &ec category, &ea action, &el label and &ev value,
     * with value sent as its decimal string, e.g. 42 becomes "42".
     */
    public static void sendEvent(Context context, String category, String action, String label, long value) {
        Tracker tracker = getTracker(context, TrackerName.APP_TRACKER);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.set("&ec", category);
        builder.set("&ea", action);
        builder.set("&el", label);
        builder.set("&ev", Long.toString(value));

        tracker.send(builder.build());
    }

    public static void sendTiming(Context context, String category, String name, String label, long value) {
        Tracker tracker = getTracker(context, TrackerName.APP_TRACKER);
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder();
        // &utc is the timing category, &utt the time taken from value, &utv the timing variable
        // taken from name, and &utl the label.
        builder.set("&utc", category);
        builder.set("&utt", Long.toString(value));
        builder.set("&utv", name);
        builder.set("&utl", label);

        tracker.send(builder.build());
    }
    
    public static void setDispatchInterval(Context context) {
        try {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            // A negative period disables periodic dispatch, so hits wait until dispatchHits is
            // called; any failure is printed and ignored.
            analytics.setLocalDispatchPeriod(-1);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void dispatchHits(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // Sends all locally queued hits now; pairs with setDispatchInterval.
        analytics.dispatchLocalHits();
    }
    
    /**
     * Compares only the language part of the default locale, e.g. "de" gives 1, "ja" gives 3, "zh"
     * gives 6, and English or any unlisted language gives 0.
     */
    public static long getLanguageCode() {
        long code = 0 ;
        String language = Locale.getDefault().getLanguage();
        if (!Locale.ENGLISH.toString().equals(language)) {
            if (Locale.GERMAN.toString().equals(language)) {
            	code = 1;
            } else if (Locale.FRENCH.toString().equals(language)) {
            	code = 2;
            } else if (Locale.JAPANESE.toString().equals(language)) {
            	code = 3;
            } else if (Locale.KOREAN.toString().equals(language)) {
            	code = 4;
            } else if (Locale.TRADITIONAL_CHINESE.toString().equals(language)) {
            	code = 5;
            } else if (Locale.CHINESE.toString().equals(language)) {
            	code = 6;
            }
        }                    
        return code;
    }
    
    /**
     * Buckets grow coarser as counts rise: 7 gives "6-10", 150 gives "101-200", 10000 gives
     * "5001-10000" and 10001 gives "10000+". A negative count passes the cnt <= 5 test and yields
     * "2-5".
     */
    public static String getCountRange(int cnt) {
        if (cnt == 0) {
            return "0";
        } else if (cnt == 1) {
            return "1";
        } else if (cnt <= 5) {
            return "2-5";
        } else if (cnt <= 10) {
            return "6-10";
        } else if (cnt <= 20) {
            return "11-20";
        } else if (cnt <= 30) {
            return "21-30";
        } else if (cnt <= 40) {
            return "31-40";
        } else if (cnt <= 50) {
            return "41-50";
        } else if (cnt <= 75) {
            return "51-75";
        } else if (cnt <= 100) {
            return "76-100";
        } else if (cnt <= 200) {
            return "101-200";
        } else if (cnt <= 500) {
            return "201-500";
        } else if (cnt <= 1000) {
            return "501-1000";
        } else if (cnt <= 2000) {
            return "1001-2000";
        } else if (cnt <= 5000) {
            return "2001-5000";
        } else if (cnt <= 10000) {
            return "5001-10000";
        } else {
            return "10000+";
        }
    }
    
    /**
     * Keeps exact labels up to 5, then buckets: 8 gives "6-10", 60 gives "51-100", 101 gives
     * "100+"; a negative count yields "6-10".
     */
    public static String getSmallCountRange(int cnt) {
        if (cnt == 0) {
            return "0";
        } else if (cnt == 1) {
            return "1";
        } else if (cnt == 2) {
            return "2";
        } else if (cnt == 3) {
            return "3";
        } else if (cnt == 4) {
            return "4";
        } else if (cnt == 5) {
            return "5";
        } else if (cnt <= 10) {
            return "6-10";
        } else if (cnt <= 20) {
            return "11-20";
        } else if (cnt <= 50) {
            return "21-50";
        } else if (cnt <= 100) {
            return "51-100";
        } else {
            return "100+";
        }
    }
    
    /**
     * Attaches the dimension index and value to an otherwise empty timing hit on the app tracker;
     * any exception during lookup or sending is printed and swallowed.
     */
    public static void sendCustomDimension(Context context, int dimension, String value) {
        try {
            Tracker tracker = getTracker(context, TrackerName.APP_TRACKER);
            if (tracker != null) {
                tracker.send(new HitBuilders.TimingBuilder().setCustomDimension(
                        dimension, value).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
