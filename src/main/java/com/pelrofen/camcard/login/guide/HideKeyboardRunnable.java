/*
 * Runs the fragment's hideSoftInput; onBindResult posts it to the UI thread.
 */
package com.pelrofen.camcard.login.guide;

final class HideKeyboardRunnable implements Runnable {
    final ThirdPartyLoginCallback callback;

    HideKeyboardRunnable(ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.hideSoftInput();
    }
}
