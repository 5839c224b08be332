package com.pelrofen.camcard;

import android.webkit.ValueCallback;

/**
 * Runs when the web cookies are removed: writes the emptied cookie store to disk at once.
 */
final class CookieClearCallback implements ValueCallback<Boolean> {
    final CookieClearer clearer;

    CookieClearCallback(CookieClearer clearer) {
        this.clearer = clearer;
    }

    @Override
    public void onReceiveValue(Boolean removed) {
        clearer.cookieManager.flush();
    }
}
