/*
 * Hides the soft keyboard through the fragment, as a Runnable that can be posted.
 */
package com.pelrofen.camcard.capture;

class LoginRefreshTask implements Runnable {
    final LoginAccountFragment fragment;

    LoginRefreshTask(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.hideKeyboard();
    }
}
