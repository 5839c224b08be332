/*
 * Delivers the payload built by LoginTokenCallback to the page, using callWebAsync when runOnLogin
 * is set and callWeb otherwise.
 */
package com.pelrofen.webview;

class LoginResultTask implements Runnable {
    final LoginTokenCallback task;

    LoginResultTask(LoginTokenCallback loginTokenCallback) {
        this.task = loginTokenCallback;
    }

    @Override
    public void run() {
        if (!task.runOnLogin) {
            task.fragment.callWeb(task.data);
        } else {
            WebViewFragment.callWebAsync(task.fragment, task.data);
        }
    }
}
