package tracking;

import android.app.Activity;
import android.os.SystemClock;

import com.pelrofen.logagent.LogAgent;

import java.util.WeakHashMap;

/**
 * Wraps a screen's super.onCreate: beforeCreate notes when the screen starts to build, afterCreate
 * logs the screen's name and how long its creation took.
 */
public final class PageTracker {
    private static final WeakHashMap<Activity, Long> START = new WeakHashMap<>();

    private PageTracker() {
    }

    public static void beforeCreate(Activity activity) {
        synchronized (START) {
            START.put(activity, SystemClock.uptimeMillis());
        }
    }

    public static void afterCreate(Activity activity) {
        Long start;
        synchronized (START) {
            start = START.remove(activity);
        }
        long cost = start == null ? 0 : SystemClock.uptimeMillis() - start;
        LogAgent.trace(activity.getClass().getSimpleName(), "page_create",
                LogAgent.json().add("cost", cost).get());
    }
}
