/*
 * Stand-in for the AndroidUtilCode library's size helpers (the registry does not serve the
 * library): the members the company data module calls.
 */
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class SizeUtils {

    private SizeUtils() {
    }

    /** Density-independent pixels to pixels, rounded: 8 dp at density 2.0 gives 16. */
    public static int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
