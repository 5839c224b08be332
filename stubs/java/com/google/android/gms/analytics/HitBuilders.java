// Stand-in for Google Analytics' hit builders (see GoogleAnalytics): a hit is a map of
// Measurement Protocol parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> map = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        public T set(String name, String value) {
            // A null name is dropped silently here, whereas the Google Analytics builder also
            // skips it but logs a warning.
            if (name != null) {
                map.put(name, value);
            }
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            set("&t", "timing");
        }
    }
}
