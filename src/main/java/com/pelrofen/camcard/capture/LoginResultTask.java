/*
 * Fetches the linked accounts for a token and hands them to the fragment's onLinkedAccounts on the
 * same thread. On TianShuException the fragment is not called at all.
 */
package com.pelrofen.camcard.capture;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

class LoginResultTask implements Runnable {
    final LoginAccountFragment loginFragment;
    final String token;

    LoginResultTask(LoginAccountFragment loginFragment, String token) {
        this.loginFragment = loginFragment;
        this.token = token;
    }

    public void run() {
        try {
            this.loginFragment.onLinkedAccounts(TianShuAPI.queryLinkedAccounts(this.token));
        } catch (TianShuException e) {
            e.printStackTrace();
        }
    }
}
