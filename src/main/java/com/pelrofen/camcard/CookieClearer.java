/*
 * Runnable that removes all cookies from the given CookieManager, passing a CookieClearCallback
 * built with itself; removeAllCookies needs API 21 or later.
 */
package com.pelrofen.camcard;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.CookieManager;

final class CookieClearer implements Runnable {
    final CookieManager cookieManager;

    CookieClearer(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void run() {
        cookieManager.removeAllCookies(new CookieClearCallback(this));
    }
}
