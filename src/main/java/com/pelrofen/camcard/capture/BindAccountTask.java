/*
 * Uploads the callback's account name as a linked account for the given token. A TianShuException
 * is printed and dropped, so the caller gets no failure signal.
 */
package com.pelrofen.camcard.capture;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

class BindAccountTask implements Runnable {
    final LoginAccountFragment.LoginTask callback;
    final String token;

    BindAccountTask(LoginAccountFragment.LoginTask callback, String token) {
        this.callback = callback;
        this.token = token;
    }

    public void run() {
        try {
            // The account name is read from the LoginTask when the task runs, not when it is
            // built.
            TianShuAPI.uploadLinkedAccount(this.token, this.callback.accountName);
        } catch (TianShuException e) {
            e.printStackTrace();
        }
    }
}
