package com.pelrofen.webview;

class LoginResultTask implements Runnable {
    final LoginTokenCallback task;

    LoginResultTask(LoginTokenCallback loginTokenCallback) {
        this.task = loginTokenCallback;
    }

    @Override
    public void run() {
        LoginTokenCallback loginTokenCallback = task;
        if (!loginTokenCallback.runOnLogin) {
            loginTokenCallback.fragment.callWeb(loginTokenCallback.data);
        } else {
            WebViewFragment.callWebAsync(loginTokenCallback.fragment, loginTokenCallback.data);
        }
    }
}
