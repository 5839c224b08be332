/*
 * Orders Long values in ascending numeric order; CrashHandler uses it to sort stored crash times.
 */
package com.pelrofen.camcard.cardholder;

import java.util.Comparator;

class LongComparator implements Comparator {
    LongComparator(CrashHandler crashHandler) {
    }

    public int compare(Object object1, Object object2) {
        return Long.compare(((Long) object1).longValue(), ((Long) object2).longValue());
    }
}
